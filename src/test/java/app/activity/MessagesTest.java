package app.activity;

import static app.activity.GameActivityTest.PAD;
import static app.activity.GameActivityTest.moves;
import static app.activity.GameActivityTest.text;
import static app.stubs.GlThread.field;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.game.ScoreRecord;
import app.maze.MazeGame;
import app.maze.RouteStep;
import app.mazegame.MazeClient;
import app.stubs.FakeGL;
import app.stubs.GlThread;
import app.stubs.SignIn;

/** GameActivity's messages, driven through the game on the GL-thread stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * Set by GlThread.start in each test or in startLevel; every helper reads it, so a host must
	 * be started first.
	 */
	private GlThread host;

	@Test
	public void dailyGameShowsTheWinnerAndUploadsAWin() throws Exception {
		MazeClient client = new MazeClient();
		// The base-36 nano clock gives each run its own player names on the server.
		String id = Long.toString(System.nanoTime(), 36);
		host = GlThread.start();
		host.frames(20);
		host.tap(246, 695);
		until(() -> host.state().getLevel() == 1);
		ScoreRecord day = client.fetchCurrentGame();
		// With under 18 s left in the daily, waits until 300 ms past its end and takes the next
		// one, so every submit below targets the same seed.
		if (day.endTime - System.currentTimeMillis() < 18000) {
			Thread.sleep(Math.max(0, day.endTime - System.currentTimeMillis()) + 300);
			day = client.fetchCurrentGame();
		}
		client.submitSolution("rival" + id, day.seed, 500000, moves(day.mazeData));
		host.frames(20);
		host.tap(240, 461);
		Object daily = loaded();
		// Times go in as sixtieths of a second: 500000 / 60 is 8333 s, which is 138 min 53 s.
		assertEquals(("rival" + id).toUpperCase() + "\nIS CURRENTLY WINNING WITH\n138:53", field(daily, "winnerText"));
		// Keeps only the two-digit seconds, which must match the time left to within 2 s.
		String left = ((String) field(daily, "timeRemainingText")).replaceAll("TIME REMAINING: (\\d\\d)s", "$1");
		assertEquals((day.endTime - System.currentTimeMillis()) / 1000, Long.parseLong(left), 2);

		client.submitSolution("next" + id, day.seed, 400000, moves(day.mazeData));
		host.tap(240, 755);
		// The faster submit now leads: 400000 / 60 is 6666 s, shown as 111:06.
		assertEquals(("next" + id).toUpperCase() + "\nIS CURRENTLY WINNING WITH\n111:06", field(loaded(), "winnerText"));

		// The first sign-in attempt fails with code 7, and its message lands in the dialog box;
		// after back, the same tap is tried again and goes through.
		SignIn.failNextWith(7);
		host.tap(400, 755);
		host.frames(2);
		assertEquals("FAILED TO SIGN IN.\n ERROR CODE 7", field(host.app().getDialogBox(), "message"));
		host.back();
		host.tap(400, 755);
		until(() -> host.state().getLevel() == 2 && host.state().getController().isReady());
		assertNotEquals("Player", host.app().getPlayerProfile().getPlayerName());
		host.frames(2);
		walk();
		until(() -> host.state().getLevel() == 1);
		String player = host.app().getPlayerProfile().getPlayerId().toUpperCase();
		// Polls for up to 5 s (50 × 100 ms) until the server names the signed-in player as the
		// winner.
		for (int i = 0; i < 50 && !client.fetchCurrentGame().winnerName.equals(player); i++) {
			Thread.sleep(100);
		}
		assertEquals(player, client.fetchCurrentGame().winnerName);
	}

	@Test
	public void interstitialBetweenLevelsOnceTheDeadlinePassed() throws Exception {
		startLevel();
		walk();
		// 100 frames give the level change time to finish before the level index is read.
		host.frames(100);
		assertEquals(1, host.state().getLevelIndex());
		assertFalse(host.state().isAdvertShowing());
		assertNull(ShadowDialog.getLatestDialog());

		// Reflection sets the private deadline 1 ms in the past, so the next level change comes
		// after it.
		Field deadline = host.state().getClass().getDeclaredField("deadline");
		deadline.setAccessible(true);
		deadline.setLong(host.state(), System.currentTimeMillis() - 1);
		walk();
		host.frames(100);
		assertEquals(2, host.state().getLevelIndex());
		assertTrue(host.state().isAdvertShowing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// While the advert shows, music is stopped and the same tap leaves the maze mode at 0.
		assertFalse(host.app().getAudioPlayer().isPlaying());
		host.tap(360, 727);
		assertEquals(0, host.app().getMaze().getMode());

		// Five seconds on the main looper let the advert dialog close; after that, music plays
		// again and the tap changes the mode to 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(host.state().isAdvertShowing());
		assertTrue(host.app().getAudioPlayer().isPlaying());
		host.tap(360, 727);
		assertEquals(1, host.app().getMaze().getMode());
	}

	@Test
	public void rewardedAdvertDrawsTheRouteToTheExit() {
		startLevel();
		MazeGame maze = host.app().getMaze();
		host.tap(360, 727);
		host.tap(240, 416);
		host.tap(140, 500);
		host.frames(2);
		// Two frames after the taps the route is still empty; it appears only after the main
		// looper runs for 5 s and the next tap lands.
		assertTrue(maze.getRoute().isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		host.tap(240, 266);

		List<RouteStep> route = maze.getRoute();
		RouteStep first = route.get(0), last = route.get(route.size() - 1);
		// The route must run from the player to the goal in single orthogonal steps over floor
		// tiles (grid value 0).
		assertEquals(List.of(maze.getPlayerPosition().x, maze.getPlayerPosition().y, maze.getGoal().x, maze.getGoal().y),
				List.of(first.x, first.y, last.x, last.y));
		for (int i = 1; i < route.size(); i++) {
			RouteStep a = route.get(i - 1), b = route.get(i);
			assertEquals(1, Math.abs(a.x - b.x) + Math.abs(a.y - b.y));
			assertEquals(0, maze.getGrid()[b.y][b.x]);
		}
		int texture = host.app().getTextureLoader().load("gfx/maze_screen/1/route.png", true).id;
		// 3553 is GL_TEXTURE_2D and 4 is GL_TRIANGLES. After the route texture is bound, with no
		// other bind in between, one draw covers six vertices per step, for example 120 for a
		// 20-step route.
		assertTrue(Pattern.compile("glBindTexture\\(3553, " + texture + "\\)\n(gl(?!BindTexture).*\n)*glDrawArrays\\(4, 0, "
				+ route.size() * 6 + "\\)").matcher(String.join("\n", FakeGL.calls(host.gl))).find());

		host.tap(360, 727);
		host.tap(240, 416);
		// Repeating the same taps leaves the dialog box hidden, and the route is cleared once the
		// next level starts.
		assertFalse(host.app().getDialogBox().visible);
		host.tap(240, 266);
		walk();
		host.frames(100);
		assertEquals(1, host.state().getLevelIndex());
		assertTrue(maze.getRoute().isEmpty());
	}

	@Test
	public void firstStartLicenceCheckClosesTheGame() throws Exception {
		// Earlier tests' checks go to their own activities first.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith("app.screens.GameRenderer")) t.join();
		}
		host = GlThread.start();
		// A first start has no player id; after 8.5 s and one looper idle, the activity is
		// finishing.
		assertNull(host.app().getPlayerProfile().getPlayerId());
		host.frames(10);
		assertFalse(host.activity.isFinishing());
		Thread.sleep(8500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(host.activity.isFinishing());
	}

	private void startLevel() {
		host = GlThread.start();
		host.frames(20);
		host.tap(60, 60);
		until(() -> host.state().getLevel() == 2 && host.state().getController().isReady());
		host.frames(2);
	}

	/** The daily screen once it has loaded. */
	private Object loaded() {
		until(() -> host.state().getLevel() == 8 && !(Boolean) field(field(host.renderer, "currentScreen"), "loading"));
		return field(host.renderer, "currentScreen");
	}

	private void until(BooleanSupplier done) {
		// Gives the condition up to 300 frames and then asserts it, so a stall fails here instead
		// of hanging.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) host.frames(1);
		assertTrue(done.getAsBoolean());
	}

	/** Plays the current level to its exit on the pad: down, a frame, up, a frame. */
	private void walk() {
		// Each direction from moves picks a row of PAD that holds the touch x and y for that pad
		// button.
		for (int d : moves(text(host.app().getMaze()))) {
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
				host.activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, PAD[d][0], PAD[d][1], 0));
				host.frames(1);
			}
		}
	}
}
