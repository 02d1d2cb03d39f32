/*
 * Round-trips settings and per-difficulty best times through SaveStore files in a temporary
 * folder, using a fresh store for each load to act as a restart, and reads level text from a zip
 * asset through AssetTextReader.
 */
package app.storage;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.error.StoreException;
import app.game.Settings;
import app.util.Logger;

@RunWith(RobolectricTestRunner.class)
public class SaveStoreTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A new store on the same dir each time, so a load can only answer from what is on disk.
     */
    private SaveStore store(File dir) {
        SaveStore store = new SaveStore(new Logger());
        store.initFiles(dir);
        return store;
    }

    @Test public void settingsSurviveARestart() throws Exception {
        File dir = tmp.getRoot();
        Settings s = new Settings();
        s.setSoundEnabled(false);
        s.setDirectionalPadOnLeft(false);
        s.setMazeColour(3);
        s.setPlayerColour(5);
        s.setUiColour(7);
        s.setExitColour(2);
        s.setPlayerId("id-42");
        // The name holds &, < and >, so the saved form must keep these characters intact for the
        // name to compare equal after loading.
        s.setPlayerName("Ann & <Bo>");
        store(dir).saveSettings(s);

        Settings back = new Settings();
        back.load(store(dir).loadSettings());
        assertFalse(back.isSoundEnabled() || back.isDirectionalPadOnLeft());
        assertArrayEquals(new int[] {3, 5, 7, 2}, new int[] {back.getMazeColour(),
                back.getPlayerColour(), back.getUiColour(), back.getExitColour()});
        assertEquals("id-42", back.getPlayerId());
        assertEquals("Ann & <Bo>", back.getPlayerName());
        // The start-up count is expected to rise by one with each save-and-load cycle, from 2 here
        // to 3 below.
        assertEquals(2, back.getStartUps());

        // A blank name is expected to come back as the default "Player".
        back.setPlayerName(" ");
        store(dir).saveSettings(back);
        back.load(store(dir).loadSettings());
        assertEquals("Player", back.getPlayerName());
        assertEquals(3, back.getStartUps());
    }

    @Test public void bestTimesSurviveARestartInOneFilePerDifficulty() throws Exception {
        File dir = tmp.getRoot();
        Settings s = new Settings();
        for (int d = 1; d <= 3; d++) {
            // For level 7 the times 120+d, 95+d and 110 are recorded; the lowest, 95+d (96 for
            // d=1), must be the one kept.
            s.recordBestTime(d, 7, 120 + d);
            s.recordBestTime(d, 7, 95 + d);
            s.recordBestTime(d, 7, 110);
            store(dir).saveDifficulty(s.timesToString(d), d);
        }
        Settings back = new Settings();
        for (int d = 1; d <= 3; d++) {
            back.loadTimes(d, store(dir).loadDifficulty(d));
            assertEquals(95 + d, back.getBestTimes(d)[7]);
        }
        // One .dat file per difficulty: three saves leave exactly three files.
        assertEquals(3, dir.list((f, name) -> name.endsWith(".dat")).length);
    }

    @Test public void levelTextComesFromTheZipAsset() throws Exception {
        SaveStore store = new SaveStore(new Logger());
        store.setAssets(RuntimeEnvironment.getApplication().getAssets());
        AssetTextReader reader = new AssetTextReader(store);
        String zip = "data/levels/normal.zip";

        assertTrue(store.assetExists(zip));
        assertFalse(store.assetExists("none.zip"));
        String level = reader.readZipEntry(zip, "4999.dat");
        // The level text is the failure message, so it is printed if the level lacks an S or an E.
        assertTrue(level, level.contains("S") && level.contains("E"));
        // A missing entry in an existing zip gives null, while a missing zip throws
        // StoreException.
        assertNull(reader.readZipEntry(zip, "5000.dat"));
        try {
            reader.readZipEntry("none.zip", "0.dat");
            fail();
        } catch (StoreException expected) {
        }
    }
}
