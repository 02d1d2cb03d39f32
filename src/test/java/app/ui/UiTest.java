package app.ui;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.view.MotionEvent;
import javax.microedition.khronos.opengles.GL11;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import app.audio.AudioPlayer;
import app.core.ResourceStore;
import app.game.Settings;
import app.graphics.*;
import app.input.*;
import app.stubs.FakeGL;
import app.util.ButtonHit;

@RunWith(RobolectricTestRunner.class)
public class UiTest {

    private TextureLoader loader;
    private Dialog dialog;
    private final InputHandler input = new InputHandler();

    /**
     * Builds the graphics, text and audio objects that Dialog needs afresh before each test, so no
     * dialog state carries over between tests.
     */
    @Before
    public void setUp() {
        Context ctx = RuntimeEnvironment.getApplication();
        GL11 gl = FakeGL.create();
        GlGraphics g = new GlGraphics(gl);
        Settings settings = new Settings();
        AudioPlayer audio = new AudioPlayer(ctx, settings);
        loader = new TextureLoader(ctx.getAssets(), new ResourceStore(ctx.getAssets(), gl), g, audio);
        TextRenderer text = new TextRenderer(new SpriteBatch(64, gl));
        text.init(g, ctx.getAssets());
        dialog = new Dialog(loader, text, settings, audio);
    }

    private void tap(Button b) {
        // Touches one pixel inside the button's top-left corner; the third argument is false for a
        // tap, and the back tests pass true at -500, -500.
        dialog.touch(b.x + 1, b.y + 1, false);
    }

    @Test
    public void questionAnsweredYesLeavesResultOne() {
        dialog.show("Q?", 1);
        // A touch at 0, 0 lands on no button, so the question stays open.
        dialog.touch(0, 0, false);
        assertTrue(dialog.visible);
        tap(dialog.yesButton);
        assertFalse(dialog.visible);
        assertEquals(1, dialog.getResult());
    }

    @Test
    public void backClosesQuestionWithNo() {
        dialog.show("Q?", 1);
        // Presetting result to 1 shows that back writes 0 rather than leaving the old value in
        // place.
        dialog.result = 1;
        dialog.touch(-500, -500, true);
        assertFalse(dialog.visible);
        assertEquals(0, dialog.getResult());
    }

    @Test
    public void errorClosesOnOkOnlyAndMessageStays() {
        dialog.showError("E");
        // An error dialog ignores the yes button and closes only on OK.
        tap(dialog.yesButton);
        assertTrue(dialog.visible);
        tap(dialog.okButton);
        assertFalse(dialog.visible);
        // A message shown without a result type stays open through both back and OK.
        dialog.show("SIGNING IN...");
        dialog.touch(-500, -500, true);
        tap(dialog.okButton);
        assertTrue(dialog.visible);
    }

    private void send(int action, float x, float y) {
        // The arguments are downTime, eventTime, action, x, y and metaState.
        input.onTouch(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void tapReachesGetTouchOnce() {
        send(ACTION_DOWN, 10, 20);
        send(ACTION_UP, 30, 40);
        TouchPoint t = input.getTouch();
        assertEquals(30, t.x);
        assertEquals(40, t.y);
        // A finished tap reports its up position as x, y and has no screen position.
        assertEquals(-500, t.screenX);
        assertFalse(input.isTouched());
        // A tap is handed out once: the next getTouch already reports -500.
        assertEquals(-500, input.getTouch().x);
    }

    @Test
    public void heldFingerShowsInScreenSpace() {
        // Raw coordinates are divided by these scales, so the move to 200, 300 becomes screen
        // point 100, 600.
        input.setScale(2f, 0.5f);
        send(ACTION_DOWN, 100, 100);
        send(ACTION_MOVE, 200, 300);
        TouchPoint t = input.getTouch();
        assertTrue(input.isTouched());
        assertEquals(100, t.screenX);
        assertEquals(600, t.screenY);
        // While the finger is down, no tap point is reported.
        assertEquals(-500, t.x);
        send(ACTION_CANCEL, 200, 300);
        // Cancel clears the held point without producing a tap.
        assertEquals(-500, input.getTouch().screenX);
        assertEquals(-500, input.getTouch().x);
    }

    @Test
    public void buttonHitIgnoresDisabledAndHiddenButtons() {
        Button b = dialog.okButton;
        assertTrue(ButtonHit.hit(b, b.x, b.y));
        // b.x + b.width is already outside the button, so its right edge is exclusive.
        assertFalse(ButtonHit.hit(b, b.x + b.width, b.y));
        b.disabled = true;
        // A disabled button takes no hits, even at its own corner.
        assertFalse(ButtonHit.hit(b, b.x, b.y));
        b.disabled = false;
        b.visible = false;
        // A hidden button also takes no hits, even with disabled turned back off.
        assertFalse(ButtonHit.hit(b, b.x, b.y));
    }
}
