package app.input;

/**
 * The screen fade: a full-screen quad in one colour whose alpha runs from opaque to clear (fade
 * in) or from clear to opaque (fade out) over a number of frames.
 */
public class TouchState {

    public float red;
    public float green;
    public float blue;
    public float alpha;

    private int frames;
    private int frame;
    private boolean fadeIn;

    public TouchState() {
        frame = frames = 0;
    }

    /** Starts a fade in the given colour (0-1 channels) lasting the given number of frames. */
    public void update(float red, float green, float blue, int frames, boolean fadeIn) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.frames = frames;
        this.fadeIn = fadeIn;
        frame = 0;
        alpha = fadeIn ? 1f : 0f;
    }

    /** Steps the running fade by one frame. */
    public void update() {
        if (frame < frames) {
            frame++;
            float done = (float) frame / frames;
            alpha = fadeIn ? 1f - done : done;
        }
    }

    /** True once the fade has run all its frames. */
    public boolean isReady() {
        return frame >= frames;
    }
}
