/*
 * Checks how AudioPlayer weighs the saved sound setting against setEnabled and setTrack: a track
 * is held when it is not played, and it starts later only if sound and enable are both on.
 */
package app.audio;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.game.Settings;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    private final Settings settings = new Settings();
    private AudioPlayer audio;

    @Before
    public void setUp() {
        // Robolectric's MediaPlayer plays any data source it is given media info for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        audio = new AudioPlayer(RuntimeEnvironment.getApplication(), settings);
    }

    @Test
    public void soundOffStopsMusicAndOnPlaysTheSetTrack() {
        audio.setTrack(Theme.forIndex(5), true);
        assertTrue(audio.isPlaying());
        settings.setSoundEnabled(false);
        audio.stop();
        assertFalse(audio.isPlaying());
        // With sound off in the settings, enabling alone does not restart music; once sound is on,
        // the held track plays.
        audio.setEnabled(true);
        assertFalse(audio.isPlaying());
        settings.setSoundEnabled(true);
        audio.setEnabled(true);
        assertTrue(audio.isPlaying());
    }

    @Test
    public void trackIsHeldWhenNotToPlayOrSoundIsOff() {
        audio.setTrack(Theme.forIndex(0), true);
        // Passing false stops the same theme but keeps it held, and setEnabled(true) then plays
        // it.
        audio.setTrack(Theme.forIndex(0), false);
        assertFalse(audio.isPlaying());
        audio.setEnabled(true);
        assertTrue(audio.isPlaying());
        settings.setSoundEnabled(false);
        // With sound off, asking to play a new theme does not start it.
        audio.setTrack(Theme.forIndex(1), true);
        assertFalse(audio.isPlaying());
    }
}
