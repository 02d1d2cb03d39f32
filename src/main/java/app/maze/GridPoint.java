package app.maze;

/** A cell of the maze grid: x is the column, y the row. */
public class GridPoint {

	public int x;
	public int y;
}
