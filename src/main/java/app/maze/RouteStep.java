package app.maze;

/** One cell of the route to the exit: x is the column, y the row. */
public class RouteStep {

	public int x;
	public int y;
}
