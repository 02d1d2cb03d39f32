package app.maze;

import android.os.SystemClock;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.input.TouchPoint;

/**
 * The maze being played, and the menus' background maze. Level text is n*n characters, '#' wall,
 * '.' floor, 'S' start, 'E' exit; whitespace is ignored.
 *
 * getGrid()[row][col] is 0 for floor (S and E too). A wall holds the tile to draw, 1-15: the sum
 * of its neighbours that are walls too, 1 up, 2 right, 4 down, 8 left (outside the grid counts
 * as floor). Tile v is gfx/maze_screen/(style)/v.png. There are 15 tiles, so a wall with no wall
 * neighbour (a sum of 0; levels made by DFS have none) also draws tile 15.
 *
 * The play clock counts 1/60 s ticks of wall time spent in mode 0 (playing); mode 1 (paused)
 * leaves time out and mode 2 (the exit reached) stops it.
 */
public class MazeGame {

	/** Tile size of each style. */
	private static final int[] TILE_SIZES = { 40, 32, 24, 16 };

	/** Cell steps for the directions 0 left, 1 right, 2 up, 3 down. */
	private static final int[] DX = { -1, 1, 0, 0 };
	private static final int[] DY = { 0, 0, -1, 1 };

	/** update() calls between two steps of the background walk. */
	private static final int WALK_DELAY = 8;

	private int[][] grid = new int[0][0];
	private int size;
	private int styleIndex;
	private final GridPoint start = new GridPoint();
	private final GridPoint player = new GridPoint();
	private final GridPoint goal = new GridPoint();
	private int mode;

	/** Ms played before the current stretch of mode 0, and when that stretch began. */
	private long playedMs;
	private long resumedAt;

	private final List<Integer> moves = new ArrayList<>();

	/** Cells from the player to the exit; stale once the player or level changes. */
	private final List<RouteStep> route = new ArrayList<>();
	private boolean routeStale = true;
	private boolean routeShown;
	private int walkDelay;

	/** Where the current drag was last anchored, and whether it counts (began over the maze). */
	private int dragX;
	private int dragY;
	private boolean dragging;
	private boolean dragIgnored;

	public void setLevelData(String text) {
		String cells = text.replaceAll("\\s", "");
		size = (int) Math.round(Math.sqrt(cells.length()));
		grid = new int[size][size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				char c = cells.charAt(y * size + x);
				grid[y][x] = c == '#' ? -1 : 0;
				if (c == 'S') {
					start.x = player.x = x;
					start.y = player.y = y;
				} else if (c == 'E') {
					goal.x = x;
					goal.y = y;
				}
			}
		}
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				if (grid[y][x] != 0) {
					int tile = (isWall(x, y - 1) ? 1 : 0) | (isWall(x + 1, y) ? 2 : 0)
						| (isWall(x, y + 1) ? 4 : 0) | (isWall(x - 1, y) ? 8 : 0);
					grid[y][x] = tile == 0 ? 15 : tile;
				}
			}
		}
		mode = 0;
		playedMs = 0;
		resumedAt = SystemClock.elapsedRealtime();
		moves.clear();
		routeShown = false;
		routeStale = true;
		walkDelay = 0;
		dragging = false;
		dragIgnored = false;
	}

	private boolean isWall(int x, int y) {
		return isInside(x, y) && grid[y][x] != 0;
	}

	private boolean isFloor(int x, int y) {
		return isInside(x, y) && grid[y][x] == 0;
	}

	private boolean isInside(int x, int y) {
		return x >= 0 && y >= 0 && x < size && y < size;
	}

	public void setStyleIndex(int styleIndex) {
		this.styleIndex = styleIndex;
	}

	public int getStyleIndex() {
		return styleIndex;
	}

	public int[][] getGrid() {
		return grid;
	}

	/** Centres the maze across the 480 wide screen. */
	public int getOffsetX() {
		return (480 - size * getTileSize()) / 2;
	}

	/** Centres the maze between y 170 and 650. */
	public int getOffsetY() {
		return 170 + (480 - size * getTileSize()) / 2;
	}

	public int getTileSize() {
		return TILE_SIZES[styleIndex];
	}

	public GridPoint getPlayerPosition() {
		return player;
	}

	public GridPoint getGoal() {
		return goal;
	}

	/** 0 playing, 1 paused, 2 at the exit. */
	public int getMode() {
		return mode;
	}

	/** Pauses or resumes play; a level at its exit stays there. */
	public void setPaused(boolean paused) {
		if (paused && mode == 0) {
			playedMs += SystemClock.elapsedRealtime() - resumedAt;
			mode = 1;
		} else if (!paused && mode == 1) {
			resumedAt = SystemClock.elapsedRealtime();
			mode = 0;
		}
	}

	/**
	 * Moves the player one cell while playing: 0 left, 1 right, 2 up, 3 down. A wall or the edge
	 * refuses the move. Reaching the exit stops the clock and sets mode 2.
	 */
	public void move(int direction) {
		int x = player.x + DX[direction];
		int y = player.y + DY[direction];
		if (mode != 0 || !isFloor(x, y)) {
			return;
		}
		player.x = x;
		player.y = y;
		moves.add(direction);
		routeStale = true;
		if (x == goal.x && y == goal.y) {
			playedMs += SystemClock.elapsedRealtime() - resumedAt;
			mode = 2;
		}
	}

	/**
	 * A drag that starts over the maze moves the player one cell each time the finger has gone
	 * a tile's length from where it was, the way it went most; the next step counts from there.
	 */
	public void handleTouch(TouchPoint touch, boolean touched) {
		if (!touched || touch.screenX == -500) {
			dragging = false;
			dragIgnored = false;
			return;
		}
		int tileSize = getTileSize();
		if (!dragging) {
			int ox = getOffsetX();
			int oy = getOffsetY();
			if (dragIgnored || touch.screenX < ox || touch.screenY < oy
				|| touch.screenX >= ox + size * tileSize || touch.screenY >= oy + size * tileSize) {
				dragIgnored = true;
				return;
			}
			dragging = true;
			dragX = touch.screenX;
			dragY = touch.screenY;
			return;
		}
		int dx = touch.screenX - dragX;
		int dy = touch.screenY - dragY;
		if (Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) >= tileSize) {
			move(dx < 0 ? 0 : 1);
		} else if (Math.abs(dy) > Math.abs(dx) && Math.abs(dy) >= tileSize) {
			move(dy < 0 ? 2 : 3);
		} else {
			return;
		}
		dragX = touch.screenX;
		dragY = touch.screenY;
	}

	/** Ticks (1/60 s) played, paused time left out. */
	public int getTicksPlayed() {
		long ms = playedMs + (mode == 0 ? SystemClock.elapsedRealtime() - resumedAt : 0);
		return (int) (ms * 60 / 1000);
	}

	/** The play clock as mm:ss. */
	public String getElapsedText() {
		int seconds = getTicksPlayed() / 60;
		return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/** Directions moved, in order: a copy, as the daily's upload thread reads it while the shared maze moves on. */
	public List<Integer> getMoves() {
		return new ArrayList<>(moves);
	}

	/** Cells from the player to the exit (both included) once shown, else empty. */
	public List<RouteStep> getRoute() {
		if (!routeShown) {
			return Collections.emptyList();
		}
		return currentRoute();
	}

	/** Shows the route until the next level. */
	public void showRoute() {
		routeShown = true;
	}

	/** The background maze: every few calls the player steps along the route; at the exit it restarts at S. */
	public void update() {
		if (++walkDelay < WALK_DELAY) {
			return;
		}
		walkDelay = 0;
		if (player.x == goal.x && player.y == goal.y) {
			player.x = start.x;
			player.y = start.y;
			routeStale = true;
			return;
		}
		List<RouteStep> steps = currentRoute();
		if (steps.size() > 1) {
			steps.remove(0);
			player.x = steps.get(0).x;
			player.y = steps.get(0).y;
		}
	}

	/** Breadth-first search from the player to the exit, redone only when stale. */
	private List<RouteStep> currentRoute() {
		if (!routeStale) {
			return route;
		}
		routeStale = false;
		route.clear();
		if (size == 0) {
			return route;
		}
		int from = player.y * size + player.x;
		int to = goal.y * size + goal.x;
		int[] previous = new int[size * size];
		Arrays.fill(previous, -1);
		previous[from] = from;
		ArrayDeque<Integer> queue = new ArrayDeque<>();
		queue.add(from);
		while (!queue.isEmpty() && previous[to] < 0) {
			int cell = queue.poll();
			for (int d = 0; d < 4; d++) {
				int x = cell % size + DX[d];
				int y = cell / size + DY[d];
				if (isFloor(x, y) && previous[y * size + x] < 0) {
					previous[y * size + x] = cell;
					queue.add(y * size + x);
				}
			}
		}
		for (int cell = to; previous[to] >= 0; cell = previous[cell]) {
			RouteStep step = new RouteStep();
			step.x = cell % size;
			step.y = cell / size;
			route.add(0, step);
			if (cell == from) {
				break;
			}
		}
		return route;
	}
}
