package app.audio;

/** The music tracks: 0 to 4 the level tunes, 5 the daily game's. */
public class Theme {

    /** Asset path of track i. */
    public static String forIndex(int i) {
        return "music/track" + i + ".ogg";
    }
}
