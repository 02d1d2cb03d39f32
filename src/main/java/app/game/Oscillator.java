/*
 * Moves an int value back and forth between two limits, one unit on each call to tick, with a hold
 * count at each end. start sets the range, and callers read value between ticks.
 */
package app.game;

public class Oscillator {

    private int direction;
    private int minY;
    private int maxY;

    public int value;
    public int step;
    public int holdTicks;

    public boolean reverse;

    public String label;
    public String startText;
    public String endText;

    // Moves value back and forth between minY and maxY, pausing 60 ticks at each end.
    public void tick() {
        if (reverse) {
            holdTicks--;
            if (holdTicks > 0) {
                return;
            }

            value += direction;

            if (direction == -1 && value <= minY) {
                value = minY;
                direction = 1;
                holdTicks = 60;
                return;
            }

            if (direction == 1 && value >= maxY) {
                value = maxY;
                direction = -1;
                holdTicks = 60;
            }
        }
    }

    public void start(int startY, int delta, int maxY) {
        // tick does nothing unless delta is at least maxY.
        reverse = delta >= maxY;
        value = startY;
        step = delta;
        direction = -1;
        // For example, start(100, 50, 30) sets reverse to true, minY to 30 - 50 + 100 = 80 and
        // maxY to 100. value then falls from 100 to 80 and climbs back.
        minY = maxY - delta + startY;
        this.maxY = startY;
        holdTicks = 60;
    }
}
