package app.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.core.App;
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

	private GlThread host;

	@Test
	public void dailyGameShowsTheWinnerAndUploadsAWin() throws Exception {
		MazeClient client = new MazeClient();
		String id = Long.toString(System.nanoTime(), 36);
		host = GlThread.start();
		host.frames(20);
		host.tap(246, 695);
		until(() -> host.state().getLevel() == 1);
		ScoreRecord day = client.fetchCurrentGame();
		if (day.date - System.currentTimeMillis() < 18000) {
			Thread.sleep(Math.max(0, day.date - System.currentTimeMillis()) + 300);
			day = client.fetchCurrentGame();
		}
		MazeGame served = new MazeGame();
		served.setLevelData(day.playerName);
		client.submitSolution("rival" + id, day.timeMillis, 500000, path(served));
		host.frames(20);
		host.tap(240, 461);
		Object daily = loaded();
		assertEquals(("rival" + id).toUpperCase() + "\nIS CURRENTLY WINNING WITH\n138:53", get(daily, "winnerText"));
		String left = ((String) get(daily, "timeRemainingText")).replaceAll("TIME REMAINING: (\\d\\d)s", "$1");
		assertEquals((day.date - System.currentTimeMillis()) / 1000, Long.parseLong(left), 2);

		client.submitSolution("next" + id, day.timeMillis, 400000, path(served));
		host.tap(240, 755);
		assertEquals(("next" + id).toUpperCase() + "\nIS CURRENTLY WINNING WITH\n111:06", get(loaded(), "winnerText"));

		SignIn.failNextWith(7);
		host.tap(400, 755);
		host.frames(2);
		assertEquals("FAILED TO SIGN IN.\n ERROR CODE 7", get(app().getDialogBox(), "message"));
		host.back();
		host.tap(400, 755);
		until(() -> host.state().getLevel() == 2 && host.state().getController().isReady());
		assertNotEquals("Player", app().getPlayerProfile().getPlayerName());
		host.frames(2);
		walk();
		until(() -> host.state().getLevel() == 1);
		String player = app().getPlayerProfile().getPlayerId().toUpperCase();
		for (int i = 0; i < 50 && !client.fetchCurrentGame().levelName.equals(player); i++) {
			Thread.sleep(100);
		}
		assertEquals(player, client.fetchCurrentGame().levelName);
	}

	@Test
	public void interstitialBetweenLevelsOnceTheDeadlinePassed() throws Exception {
		startLevel();
		walk();
		host.frames(100);
		assertEquals(1, host.state().getLives());
		assertFalse(host.state().isWon());
		assertNull(ShadowDialog.getLatestDialog());

		Field deadline = host.state().getClass().getDeclaredField("deadline");
		deadline.setAccessible(true);
		deadline.setLong(host.state(), System.currentTimeMillis() - 1);
		walk();
		host.frames(100);
		assertEquals(2, host.state().getLives());
		assertTrue(host.state().isWon());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(app().getAudioPlayer().isPlaying());
		host.tap(360, 727);
		assertEquals(0, app().getMaze().getMode());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(host.state().isWon());
		assertTrue(app().getAudioPlayer().isPlaying());
		host.tap(360, 727);
		assertEquals(1, app().getMaze().getMode());
	}

	@Test
	public void rewardedAdvertDrawsTheRouteToTheExit() {
		startLevel();
		MazeGame maze = app().getMaze();
		host.tap(360, 727);
		host.tap(240, 416);
		host.tap(140, 500);
		host.frames(2);
		assertTrue(maze.getRoute().isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		host.tap(240, 266);

		List<RouteStep> route = maze.getRoute();
		RouteStep first = route.get(0), last = route.get(route.size() - 1);
		assertEquals(List.of(maze.getPlayerPosition().x, maze.getPlayerPosition().y, maze.getGoal().x, maze.getGoal().y),
				List.of(first.x, first.y, last.x, last.y));
		for (int i = 1; i < route.size(); i++) {
			RouteStep a = route.get(i - 1), b = route.get(i);
			assertEquals(1, Math.abs(a.x - b.x) + Math.abs(a.y - b.y));
			assertEquals(0, maze.getGrid()[b.y][b.x]);
		}
		int texture = app().getTextureLoader().load("gfx/maze_screen/1/route.png", true).id;
		assertTrue(Pattern.compile("glBindTexture\\(3553, " + texture + "\\)\n(gl(?!BindTexture).*\n)*glDrawArrays\\(4, 0, "
				+ route.size() * 6 + "\\)").matcher(String.join("\n", FakeGL.calls(host.gl))).find());

		host.tap(360, 727);
		host.tap(240, 416);
		assertFalse(app().getDialogBox().visible);
		host.tap(240, 266);
		walk();
		host.frames(100);
		assertEquals(1, host.state().getLives());
		assertTrue(maze.getRoute().isEmpty());
	}

	@Test
	public void firstStartLicenceCheckClosesTheGame() throws Exception {
		// Earlier tests' checks go to their own activities first.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith("app.screens.GameRenderer")) t.join();
		}
		host = GlThread.start();
		assertNull(app().getPlayerProfile().getPlayerId());
		host.frames(10);
		assertFalse(host.activity.isFinishing());
		Thread.sleep(8500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(host.activity.isFinishing());
	}

	private App app() {
		return (App) get(host.renderer, "game");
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
		until(() -> host.state().getLevel() == 8 && !(Boolean) get(get(host.renderer, "currentScreen"), "loading"));
		return get(host.renderer, "currentScreen");
	}

	private void until(BooleanSupplier done) {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) host.frames(1);
		assertTrue(done.getAsBoolean());
	}

	private static Object get(Object owner, String name) {
		for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (ReflectiveOperationException e) {
				// not declared here: look in the superclass
			}
		}
	}

	/** Plays the current level to its exit on the pad: down, a frame, up, a frame. */
	private void walk() {
		int[][] pad = { { 32, 720 }, { 127, 720 }, { 80, 672 }, { 80, 767 } };
		for (int d : path(app().getMaze())) {
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
				host.activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, pad[d][0], pad[d][1], 0));
				host.frames(1);
			}
		}
	}

	/** Directions (0 left, 1 right, 2 up, 3 down) from the player to the exit, breadth first. */
	private static List<Integer> path(MazeGame maze) {
		int[][] grid = maze.getGrid();
		int n = grid.length, start = maze.getPlayerPosition().y * n + maze.getPlayerPosition().x;
		int[] from = new int[n * n], move = new int[n * n];
		java.util.Arrays.fill(from, -1);
		from[start] = start;
		ArrayDeque<Integer> queue = new ArrayDeque<>(List.of(start));
		while (!queue.isEmpty()) {
			int c = queue.poll();
			for (int d = 0; d < 4; d++) {
				int x = c % n + (d == 0 ? -1 : d == 1 ? 1 : 0), y = c / n + (d == 2 ? -1 : d == 3 ? 1 : 0);
				if (x >= 0 && y >= 0 && x < n && y < n && grid[y][x] == 0 && from[y * n + x] < 0) {
					from[y * n + x] = c;
					move[y * n + x] = d;
					queue.add(y * n + x);
				}
			}
		}
		LinkedList<Integer> moves = new LinkedList<>();
		for (int c = maze.getGoal().y * n + maze.getGoal().x; c != start; c = from[c]) moves.addFirst(move[c]);
		return moves;
	}
}
