package app.util;

/** Rectangle overlap test. */
public class RectHit {

    /** True when the rectangle x, y, w, h and the rectangle px, py, pw, ph overlap. */
    public static boolean contains(int x, int y, int w, int h, int px, int py, int pw, int ph) {
        return px < x + w && x < px + pw && py < y + h && y < py + ph;
    }
}
