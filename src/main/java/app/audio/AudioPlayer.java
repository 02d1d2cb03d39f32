package app.audio;

import java.io.IOException;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import app.game.Settings;
import app.util.Logger;

/**
 * The game's music (one looping track from the assets, silent while sound is off in the
 * settings) and its screen texts. Called from the GL thread and the activity, so synchronized.
 */
public class AudioPlayer {

    private final Context context;
    private final Settings settings;
    private MediaPlayer player;
    private String track;

    public AudioPlayer(Context context, Settings settings) {
        this.context = context;
        this.settings = settings;
    }

    /** The screen text for a key. The keys are the English texts and no translations exist. */
    public String getText(String key) {
        return key;
    }

    /**
     * Makes asset the current track. A different track replaces the old one; the same one keeps
     * playing. play false holds the music (paused) until setEnabled(true).
     */
    public synchronized void setTrack(String asset, boolean play) {
        if (!asset.equals(track)) {
            stop();
            track = asset;
        }
        setEnabled(play);
    }

    /** On: plays the current track when sound is enabled in the settings. Off: pauses it. */
    public synchronized void setEnabled(boolean on) {
        if (!on || !settings.isSoundEnabled() || track == null) {
            if (player != null && player.isPlaying()) player.pause();
            return;
        }
        if (player == null) {
            try {
                player = open(track);
            } catch (IOException e) {
                new Logger().logException(e);
                return;
            }
        }
        if (!player.isPlaying()) player.start();
    }

    /** Stops the music; the track is kept for a later setEnabled(true). */
    public synchronized void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    public synchronized boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    private MediaPlayer open(String asset) throws IOException {
        MediaPlayer mp = new MediaPlayer();
        try (AssetFileDescriptor fd = context.getAssets().openFd(asset)) {
            mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            mp.setLooping(true);
            mp.prepare();
        } catch (IOException e) {
            mp.release();
            throw e;
        }
        return mp;
    }
}
