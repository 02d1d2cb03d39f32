package app.util;

import app.ui.Button;

/** Hit test for a tap on a button. */
public class ButtonHit {

    /** True when (x, y) lies on the button and the button is shown and not disabled. */
    public static boolean hit(Button b, float x, float y) {
        if (b.disabled || !b.visible) return false;
        return x >= b.x && x < b.x + b.width && y >= b.y && y < b.y + b.height;
    }
}
