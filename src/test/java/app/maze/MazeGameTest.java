/*
 * Checks MazeGame on its own: parsing level text into a grid of wall codes, moves, the shown
 * route, the play clock and swipe input. Levels come either as inline rows such as "S.#" split by
 * newlines, or from zipped level files in the app's assets. The clock follows Robolectric's system
 * clock, which wait advances without sleeping, at 60 ticks per second.
 */
package app.maze;

import static org.junit.Assert.*;

import app.input.TouchPoint;
import app.storage.AssetTextReader;
import app.storage.SaveStore;
import app.util.Logger;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class MazeGameTest {

	private final MazeGame maze = new MazeGame();

	private void load(String zip, int level) throws Exception {
		SaveStore store = new SaveStore(new Logger());
		store.setAssets(RuntimeEnvironment.getApplication().getAssets());
		// Reads the entry named after the level number, such as 4999.dat, from the zip under
		// data/levels.
		maze.setLevelData(new AssetTextReader(store).readZipEntry("data/levels/" + zip, level + ".dat"));
	}

	private static void wait(int ms) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
	}

	@Test
	public void levelFromZipPlaysToTheExit() throws Exception {
		load("normal.zip", 4999);
		assertEquals(15, maze.getGrid().length);
		maze.move(0);
		maze.move(2);
		// Moving left and then up from the start leaves the player at (1, 1) and records no moves,
		// since both moves are blocked.
		assertEquals(1, maze.getPlayerPosition().x);
		assertEquals(1, maze.getPlayerPosition().y);
		assertTrue(maze.getMoves().isEmpty());
		maze.showRoute();
		List<RouteStep> route = new ArrayList<>(maze.getRoute());
		for (int i = 1; i < route.size(); i++) {
			int dx = route.get(i).x - route.get(i - 1).x;
			int dy = route.get(i).y - route.get(i - 1).y;
			// Turns each route step into its direction: 0 left, 1 right, 2 up, 3 down.
			maze.move(dx < 0 ? 0 : dx > 0 ? 1 : dy < 0 ? 2 : 3);
			assertEquals(route.get(i).x, maze.getPlayerPosition().x);
			assertEquals(route.get(i).y, maze.getPlayerPosition().y);
		}
		assertEquals(route.size() - 1, maze.getMoves().size());
		// Reaching the exit sets mode 2 and freezes the tick count.
		assertEquals(2, maze.getMode());
		int ticks = maze.getTicksPlayed();
		wait(5000);
		assertEquals(ticks, maze.getTicksPlayed());
	}

	@Test
	public void pauseStopsTheClockAndMoves() {
		maze.setLevelData("S.#\n..#\n#.E");
		wait(2000);
		maze.setPaused(true);
		wait(10000);
		maze.move(1);
		assertEquals(0, maze.getPlayerPosition().x);
		// Only the 2 s before the pause count: 2000 ms at 60 ticks a second is 120 ticks, and the
		// paused move is ignored. One more second makes 180 ticks, shown as 00:03.
		assertEquals(120, maze.getTicksPlayed());
		maze.setPaused(false);
		wait(1000);
		assertEquals("00:03", maze.getElapsedText());
	}

	@Test
	public void shownRouteLeadsThroughFloorFromPlayerToExit() throws Exception {
		load("very_hard.zip", 17);
		maze.move(1);
		maze.move(3);
		assertTrue(maze.getRoute().isEmpty());
		maze.showRoute();
		List<RouteStep> route = maze.getRoute();
		RouteStep first = route.get(0);
		RouteStep last = route.get(route.size() - 1);
		assertEquals(3, first.x + first.y);
		assertEquals(maze.getPlayerPosition().x, first.x);
		assertEquals(maze.getGoal().x, last.x);
		assertEquals(maze.getGoal().y, last.y);
		for (int i = 0; i < route.size(); i++) {
			RouteStep s = route.get(i);
			assertEquals(0, maze.getGrid()[s.y][s.x]);
			if (i > 0) {
				assertEquals(1, Math.abs(s.x - route.get(i - 1).x) + Math.abs(s.y - route.get(i - 1).y));
			}
		}
	}

	@Test
	public void swipeOverTheMazeMovesThatWay() {
		maze.setLevelData("S..\n...\n..E");
		int ox = maze.getOffsetX(), oy = maze.getOffsetY(), ts = maze.getTileSize();
		TouchPoint t = new TouchPoint();
		t.screenX = ox + 5;
		t.screenY = oy + 5;
		maze.handleTouch(t, true);
		// A drag of ts − 1 pixels moves nothing. One more pixel completes a tile's width and moves
		// right, and then a drag of one tile down moves down.
		t.screenX += ts - 1;
		maze.handleTouch(t, true);
		t.screenX += 1;
		maze.handleTouch(t, true);
		t.screenY += ts;
		maze.handleTouch(t, true);
		assertEquals(Arrays.asList(1, 3), maze.getMoves());
		maze.handleTouch(t, false);
		// After release, a press that starts left of the maze and drags two tiles adds no move.
		t.screenX = ox - 5;
		maze.handleTouch(t, true);
		t.screenX += ts * 2;
		maze.handleTouch(t, true);
		assertEquals(2, maze.getMoves().size());
	}

	@Test
	public void wallTilesSumTheirWallNeighbours() {
		maze.setLevelData(".#..\n###.\n.#..\n...#");
		int[][] g = maze.getGrid();
		// Wall codes add 1 for a wall above, 2 for one to the right, 4 below and 8 to the left;
		// for example, row 1 column 1 has walls on all sides and gets 15. A wall with no wall
		// neighbour, as at the bottom right, is also 15.
		assertArrayEquals(new int[] {0, 4, 0, 0}, g[0]);
		assertArrayEquals(new int[] {2, 15, 8, 0}, g[1]);
		assertArrayEquals(new int[] {0, 1, 0, 0}, g[2]);
		assertArrayEquals(new int[] {0, 0, 0, 15}, g[3]);
	}

	@Test
	public void backgroundWalkReachesTheExitAndRestarts() {
		maze.setLevelData("S.E\n###\n###");
		// Records each new x the player reaches on its own. "0120" means it walked to the exit at
		// x 2 and then began again at x 0.
		StringBuilder seen = new StringBuilder("0");
		for (int i = 0; i < 200 && seen.length() < 4; i++) {
			maze.update();
			int x = maze.getPlayerPosition().x;
			if (seen.charAt(seen.length() - 1) != '0' + x) {
				seen.append(x);
			}
		}
		assertEquals("0120", seen.toString());
	}
}
