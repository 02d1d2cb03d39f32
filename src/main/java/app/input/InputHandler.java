package app.input;

import android.view.MotionEvent;

/**
 * Collects the view's touch events (UI thread) for the game loop (GL thread), which reads them
 * once per frame through getTouch. Coordinates are kept in the 480x800 screen space: the view's
 * pixels are divided by the scale given in setScale.
 */
public class InputHandler {

    private final TouchPoint frame = new TouchPoint();

    private float scaleX = 1f;
    private float scaleY = 1f;

    private boolean down;
    private boolean frameDown;
    private int fingerX = -500;
    private int fingerY = -500;
    private int tapX = -500;
    private int tapY = -500;

    /** View pixels per screen unit, e.g. viewWidth / 480f and viewHeight / 800f. */
    public synchronized void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * Takes one event from the view. Down and move place the finger; up leaves a tap at the
     * release point and lifts the finger; cancel lifts it without a tap.
     */
    public synchronized boolean onTouch(MotionEvent e) {
        int x = (int) (e.getX() / scaleX);
        int y = (int) (e.getY() / scaleY);
        switch (e.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            down = true;
            fingerX = x;
            fingerY = y;
            break;
        case MotionEvent.ACTION_UP:
            tapX = x;
            tapY = y;
            // fall through: the finger is lifted
        case MotionEvent.ACTION_CANCEL:
            down = false;
            fingerX = fingerY = -500;
            break;
        default:
            return false;
        }
        return true;
    }

    /**
     * This frame's touch: a tap is handed out by one call only, later calls show -500 until the
     * next tap. The returned object is reused and is refilled by the next call.
     */
    public synchronized TouchPoint getTouch() {
        frame.x = tapX;
        frame.y = tapY;
        tapX = tapY = -500;
        frame.screenX = fingerX;
        frame.screenY = fingerY;
        frameDown = down;
        return frame;
    }

    /** Whether the finger was down when getTouch last read it, so it agrees with screenX/Y. */
    public synchronized boolean isTouched() {
        return frameDown;
    }
}
