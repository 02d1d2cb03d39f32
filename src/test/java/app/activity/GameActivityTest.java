/*
 * Drives the whole game under Robolectric through the GlThread host, which feeds taps, drags, back
 * presses and frames. It checks which screen is in front after each step. The network is steered
 * through the JVM's default ProxySelector, which also records each request path. A fresh SaveStore
 * on the app's files directory lets a test read what the game saved or seed what it will load.
 * Several tests derive their expected moves from the maze itself by solving a copy of it with
 * MazeGame's own route.
 */
package app.activity;

import static app.stubs.GlThread.field;
import static org.junit.Assert.*;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.audio.AudioPlayer;
import app.audio.Theme;
import app.game.ScoreRecord;
import app.game.Settings;
import app.graphics.TextBox;
import app.graphics.TextRenderer;
import app.maze.GridPoint;
import app.maze.MazeGame;
import app.maze.RouteStep;
import app.mazegame.MazeClient;
import app.screens.GameScreen;
import app.storage.SaveStore;
import app.stubs.GlThread;
import app.util.Logger;

/** Plays the game through GameActivity as the start command does: 480x800 touches, a frame at a time. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	/**
	 * The same direction order as MazeGame: 0 left, 1 right, 2 up, 3 down. Here d ^ 1 gives the
	 * opposite direction, for example 2 ^ 1 = 3.
	 */
	private static final int[] DX = { -1, 1, 0, 0 }, DY = { 0, 0, -1, 1 };
	/** Centres of the pad's boxes (pad on the left): left, right, up, down. */
	static final int[][] PAD = { { 32, 720 }, { 127, 720 }, { 80, 672 }, { 80, 767 } };

	/**
	 * Synchronized because select runs on whatever thread opens the connection, which need not be
	 * the test thread.
	 */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	private final ProxySelector direct = ProxySelector.getDefault();
	private GlThread host;

	@After
	public void restoreNetwork() {
		ProxySelector.setDefault(direct);
	}

	/** Notes the game's requests; a server that is down is a proxy that refuses them. */
	private void network(boolean up) {
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				requests.add(uri.getPath());
				// Only the path is recorded, which is why the finish test looks for
				// "/mazegame/f.php" rather than a full URL.
				return List.of(up ? Proxy.NO_PROXY : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}

			public void connectFailed(URI uri, SocketAddress a, IOException e) {
			}
		});
	}

	/**
	 * Points at the same files directory the game uses, so saves made here are loaded by the next
	 * start and the game's saves can be read back.
	 */
	private static SaveStore store() {
		SaveStore store = new SaveStore(new Logger());
		store.initFiles(RuntimeEnvironment.getApplication().getFilesDir());
		return store;
	}

	private void start() {
		host = GlThread.start();
		// Twenty frames let the first screen finish its fade in before the test taps anything.
		host.frames(20);
	}

	/** A later start: an earlier one has saved its settings. */
	private void startAtMenu() {
		Settings settings = new Settings();
		// Clearing the first-run flag is what makes the next start land on MenuScreen rather than
		// LevelSelectScreen.
		settings.setFirstRun(false);
		store().saveSettings(settings);
		start();
		assertEquals("MenuScreen", host.screen());
	}

	/** A tap (or the back key, for x -1), both fades, then the screen in front. */
	private void go(int x, int y, String screen) {
		if (x < 0) {
			host.back();
		} else {
			host.tap(x, y);
		}
		// Forty frames cover the fade out of the old screen and the fade in of the new one.
		host.frames(40);
		assertEquals(screen, host.screen());
	}

	/** A first start, level 1 picked on level select. */
	private MazeGame levelOne() {
		start();
		// A first start lands on level select, and this tap picks level one.
		go(60, 50, "MazeScreen");
		return host.app().getMaze();
	}

	private Object screen(String field) {
		return field(field(host.renderer, "currentScreen"), field);
	}

	private static void assertAt(MazeGame maze, int x, int y) {
		// Comparing "x,y" strings makes a failure print both coordinates at once.
		assertEquals(x + "," + y, maze.getPlayerPosition().x + "," + maze.getPlayerPosition().y);
	}

	/** The moves from S to E of a level's text, by a maze of its own with the route shown. */
	static List<Integer> moves(String text) {
		// A separate maze keeps the played maze's route cache and move list untouched. Since
		// setLevelData puts its player on S, the route starts at S.
		MazeGame copy = new MazeGame();
		copy.setLevelData(text);
		copy.showRoute();
		List<RouteStep> steps = copy.getRoute();
		List<Integer> moves = new ArrayList<>();
		for (int i = 1; i < steps.size(); i++) {
			int dx = steps.get(i).x - steps.get(i - 1).x, dy = steps.get(i).y - steps.get(i - 1).y;
			// Each pair of cells becomes a direction. For example, (1, 1) to (2, 1) gives dx 1,
			// which is 1 (right), and (2, 1) to (2, 0) gives dy -1, which is 2 (up).
			moves.add(dx < 0 ? 0 : dx > 0 ? 1 : dy < 0 ? 2 : 3);
		}
		return moves;
	}

	/** The maze being played as level text, the player's cell as S. */
	static String text(MazeGame maze) {
		StringBuilder text = new StringBuilder();
		int[][] grid = maze.getGrid();
		GridPoint p = maze.getPlayerPosition(), e = maze.getGoal();
		for (int y = 0; y < grid.length; y++) {
			// The grid is square, so its length bounds both loops. The player is tested before the
			// exit, and wall tiles 1 to 15 all map to '#'.
			for (int x = 0; x < grid.length; x++) {
				text.append(x == p.x && y == p.y ? 'S' : x == e.x && y == e.y ? 'E' : grid[y][x] == 0 ? '.' : '#');
			}
		}
		return text.toString();
	}

	private static boolean open(MazeGame maze, int d) {
		GridPoint p = maze.getPlayerPosition();
		int x = p.x + DX[d], y = p.y + DY[d], n = maze.getGrid().length;
		// The exit is excluded so that probing a side cell can never end the level.
		return x >= 0 && y >= 0 && x < n && y < n && maze.getGrid()[y][x] == 0
				&& !(x == maze.getGoal().x && y == maze.getGoal().y);
	}

	@Test
	public void firstStartOpensLevelSelectAtNormalAndLaterStartsTheMenu() {
		start();
		assertEquals("LevelSelectScreen", host.screen());
		assertEquals(1, host.state().getDifficulty());
		// Pausing the activity between the two starts lets the second one find the first one's
		// saved settings.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(host.activity);
		start();
		assertEquals("MenuScreen", host.screen());
	}

	@Test
	public void menuOpensLevelSelectAtEachDifficultyAndTheDailyAndBack() {
		startAtMenu();
		for (int row = 0; row < 3; row++) {
			// The difficulty rows sit 92 px apart, at y 185, 277 and 369, for difficulties 1 to 3.
			go(240, 185 + row * 92, "LevelSelectScreen");
			assertEquals(row + 1, host.state().getDifficulty());
			go(-1, 0, "MenuScreen");
		}
		go(240, 461, "DailyScreen");
		go(-1, 0, "MenuScreen");
	}

	@Test
	public void levelSelectPagesRefusesLockedLevelsAndPlaysLevelOne() {
		start();
		go(406, 695, "LevelSelectScreen");
		assertEquals(1, screen("pageIndex"));
		go(86, 695, "LevelSelectScreen");
		assertEquals(0, screen("pageIndex"));
		// Level two is still locked, so tapping it leaves level select in front, while level one
		// opens the maze at index 0.
		go(180, 50, "LevelSelectScreen");
		go(60, 50, "MazeScreen");
		assertEquals(0, host.state().getLevelIndex());
	}

	@Test
	public void padAndSwipeMoveThePlayerAndTheExitRecordsTheTimeAndOpensLevelTwo() throws Exception {
		network(true);
		MazeGame maze = levelOne();
		List<Integer> route = moves(text(maze));
		GridPoint p = maze.getPlayerPosition();
		int d = route.get(0), x0 = p.x, y0 = p.y;
		// A 40 px drag is at least one tile in every style (40, 32, 24 or 16 px). It starts inside
		// the maze area, so it counts as a swipe.
		host.drag(240, 400, 240 + 40 * DX[d], 400 + 40 * DY[d]);
		assertAt(maze, x0 + DX[d], y0 + DY[d]);
		Set<Integer> pressed = new HashSet<>();
		for (int i = 1; i < route.size(); i++) {
			int x = p.x, y = p.y;
			// Each arrow once: out to a neighbouring floor cell and back.
			for (d = 0; d < 4; d++) {
				// Before each route step, every arrow not yet used is tried out to a floor
				// neighbour and straight back. This exercises all four pad boxes without leaving
				// the route.
				if (!pressed.contains(d) && open(maze, d)) {
					host.tap(PAD[d][0], PAD[d][1]);
					assertAt(maze, x + DX[d], y + DY[d]);
					host.tap(PAD[d ^ 1][0], PAD[d ^ 1][1]);
					assertAt(maze, x, y);
					pressed.addAll(List.of(d, d ^ 1));
				}
			}
			// The detours all returned to the same cell, so the next route direction still
			// applies.
			d = route.get(i);
			host.tap(PAD[d][0], PAD[d][1]);
			assertAt(maze, x + DX[d], y + DY[d]);
		}
		// Every move uses both a direction and its opposite, so this stays below 4 if the route
		// never offered a side cell in the other axis.
		assertEquals(4, pressed.size());
		assertEquals(2, maze.getMode());
		// Ninety frames cover the finish, saving the best time, the upload and the fade into level
		// two, which setLevelData restarts in mode 0.
		host.frames(90);
		int best = host.app().getPlayerProfile().getBestTimes(1)[0];
		assertTrue(best > 0);
		// The first line of the saved difficulty 1 file must be the same best time the profile
		// holds.
		assertEquals(String.valueOf(best), store().loadDifficulty(1).split("\n")[0]);
		assertTrue(requests.contains("/mazegame/f.php"));
		assertEquals("MazeScreen", host.screen());
		assertEquals(1, host.state().getLevelIndex());
		assertEquals(0, maze.getMode());
	}

	@Test
	public void pauseMenuResumesAndQuitsToTheMenu() {
		MazeGame maze = levelOne();
		// The pause button pauses play, the resume tap restarts it, and back pauses again before
		// the quit tap returns to the menu.
		host.tap(360, 727);
		assertEquals(1, maze.getMode());
		host.tap(240, 266);
		assertEquals(0, maze.getMode());
		host.back();
		assertEquals(1, maze.getMode());
		go(240, 566, "MenuScreen");
	}

	@Test
	public void optionsToggleTheMusicAndMoveThePadThenBackToTheMenu() {
		startAtMenu();
		AudioPlayer audio = host.app().getAudioPlayer();
		// Music is started first so that switching sound off can be seen stopping it.
		audio.setTrack(Theme.forIndex(0), true);
		assertTrue(audio.isPlaying());
		go(240, 645, "OptionsScreen");
		Settings settings = host.app().getPlayerProfile();
		host.tap(240, 295);
		assertFalse(settings.isSoundEnabled() || audio.isPlaying());
		host.tap(240, 295);
		assertTrue(settings.isSoundEnabled() && audio.isPlaying());
		// This moves the pad to the right side, so its boxes are then hit 320 px further right.
		host.tap(240, 495);
		go(240, 695, "MenuScreen");
		go(240, 185, "LevelSelectScreen");
		go(60, 50, "MazeScreen");
		MazeGame maze = host.app().getMaze();
		// The test uses right if that cell is open floor, else down.
		int d = open(maze, 1) ? 1 : 3, x = maze.getPlayerPosition().x, y = maze.getPlayerPosition().y;
		host.tap(PAD[d][0] + 320, PAD[d][1]);
		assertAt(maze, x + DX[d], y + DY[d]);
		// Pause sits opposite the pad, over where the left pad was.
		host.tap(120, 727);
		assertEquals(1, maze.getMode());
	}

	/** In the theme screen's rows: player, exit, maze, UI. */
	private static int[] colours(Settings s) {
		return new int[] { s.getPlayerColour(), s.getExitColour(), s.getMazeColour(), s.getUiColour() };
	}

	@Test
	public void themeArrowsChangeDistinctColoursApplyKeepsThemAndBackRestores() {
		startAtMenu();
		go(240, 645, "OptionsScreen");
		go(240, 395, "ThemeScreen");
		Settings s = host.app().getPlayerProfile();
		int[] before = colours(s);
		for (int row = 0; row < 4; row++) {
			// Each row's right arrow is at x 405 and its left arrow at x 75, with rows 100 px
			// apart. After any change the four colours must still differ.
			host.tap(405, 275 + row * 100);
			int[] now = colours(s);
			assertNotEquals(before[row], now[row]);
			assertEquals(4, Arrays.stream(now).distinct().count());
			host.tap(75, 275 + row * 100);
			assertEquals(before[row], colours(s)[row]);
		}
		// The player's colour steps past the exit's (4).
		for (int i = 0; i < 4; i++) {
			host.tap(405, 275);
		}
		assertEquals(5, s.getPlayerColour());
		// This is applied and reopened, then only the UI row is changed before leaving by the
		// other button. The player colour must survive while the UI change must not.
		go(360, 695, "OptionsScreen");
		go(240, 395, "ThemeScreen");
		host.tap(405, 575);
		go(120, 695, "OptionsScreen");
		assertEquals(before[3], s.getUiColour());
		assertEquals(5, s.getPlayerColour());
	}

	@Test
	public void helpTapsPageToTheCreditsThenBackToTheMenu() {
		startAtMenu();
		go(240, 737, "HelpScreen");
		for (int stage = 1; stage <= 4; stage++) {
			// Each tap in the middle advances one help stage, up to 4.
			host.tap(240, 400);
			assertEquals(stage, screen("stage"));
		}
		go(-1, 0, "MenuScreen");
	}

	@Test
	public void highscoresLoadTheDailyWinnersOrShowTheFailureAndGoBack() throws Exception {
		MazeClient client = new MazeClient();
		// This seeds the live server until it has highscores. Each pass submits a route solved
		// from the current daily maze, then sleeps until that day's end plus 300 ms.
		while (client.fetchHighscores().length == 0) {
			ScoreRecord day = client.fetchCurrentGame();
			client.submitSolution("ann", day.seed, 600, moves(day.mazeData));
			Thread.sleep(Math.max(0, day.endTime - System.currentTimeMillis()) + 300);
		}
		startAtMenu();
		go(240, 553, "HighscoreScreen");
		assertEquals(true, screen("highscoresLoaded"));
		assertTrue(((Object[]) screen("entries")).length > 0);
		// A frame's texts as "x text": the first row's day under DATE (x 5), its time under TIME (x 380).
		List<String> drawn = new ArrayList<>();
		Field text = GameScreen.class.getDeclaredField("textRenderer");
		text.setAccessible(true);
		// The screen's renderer is swapped for one that records each text's box x and string
		// instead of drawing, so one frame's text layout can be checked.
		text.set(field(host.renderer, "currentScreen"), new TextRenderer(null) {
			@Override
			public void drawText(int font, int unused, String s, int size, TextBox box, int hAlign, int vAlign, float unused2, TextBox clip) {
				drawn.add(box.x + " " + s);
			}
		});
		host.frames(1);
		int header = drawn.indexOf("380 TIME");
		// Reading from the TIME header, the next text is the first row's date, and the one three
		// after it is that row's time.
		assertTrue(drawn.get(header + 1), drawn.get(header + 1).matches("5 (\\d+|\\?\\?)/(\\d+|\\?\\?)"));
		assertTrue(drawn.get(header + 3), drawn.get(header + 3).matches("380 \\d+:\\d\\d"));
		go(-1, 0, "MenuScreen");
		// With the server refusing connections, the screen opens but reports that loading failed,
		// and its button still leads back.
		network(false);
		go(240, 553, "HighscoreScreen");
		assertEquals(false, screen("highscoresLoaded"));
		go(246, 745, "MenuScreen");
	}
}
