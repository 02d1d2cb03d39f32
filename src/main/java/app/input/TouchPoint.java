package app.input;

/**
 * One frame's touch: x, y are a tap (reported once), screenX, screenY the finger while it is
 * down; -500 where there is none.
 */
public class TouchPoint {

    public int x = -500;
    public int y = -500;
    public int screenX = -500;
    public int screenY = -500;
}
