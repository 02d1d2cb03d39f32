package app.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL11;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.activity.GameActivity;
import app.core.App;
import app.game.GameState;

/**
 * Stand-in for the device's GL thread and screen (not rebuilt): starts GameActivity under
 * Robolectric, creates its GLSurfaceView's surface at 480x800 with the GL stand-in and calls the
 * renderer's onDrawFrame once a frame, running the main looper in between. Touches and the back key
 * go to the activity as a device would send them.
 *
 * As a program it plays a script (java property "script"), one command a line: tap X Y,
 * drag X1 Y1 X2 Y2, hold X Y FRAMES, back, frames N; after each line it prints the screen in front
 * and GameState.getLevel().
 */
@RunWith(RobolectricTestRunner.class)
public class GlThread {

	public Activity activity;
	public GLSurfaceView.Renderer renderer;
	public final GL11 gl = FakeGL.create();

	/** Starts the activity and the surface; the renderer builds its screens. */
	public static GlThread start() {
		GlThread host = new GlThread();
		// The device plays any music asset it is given.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
		host.activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		ViewGroup content = host.activity.findViewById(android.R.id.content);
		host.renderer = (GLSurfaceView.Renderer) field(content.getChildAt(0), "mRenderer");
		host.renderer.onSurfaceCreated(host.gl, null);
		host.renderer.onSurfaceChanged(host.gl, 480, 800);
		return host;
	}

	/** The owner's field of that name, declared in its class or a superclass. */
	public static Object field(Object owner, String name) {
		for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
			try {
				Field f = type.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public App app() {
		return (App) field(renderer, "game");
	}

	public GameState state() {
		return app().getGameState();
	}

	public String screen() {
		return field(renderer, "currentScreen").getClass().getSimpleName();
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			renderer.onDrawFrame(gl);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(e);
		e.recycle();
	}

	public void hold(int x, int y, int n) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(n);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
	}

	public void tap(int x, int y) {
		hold(x, y, 1);
	}

	public void drag(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		frames(1);
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10f, y1 + (y2 - y1) * i / 10f);
			frames(1);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		frames(2);
	}

	public void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frames(2);
	}

	/** Runs one script line. */
	public void run(String line) {
		String[] w = line.trim().split("\\s+");
		int[] n = new int[w.length];
		for (int i = 1; i < w.length; i++) n[i] = Integer.parseInt(w[i]);
		switch (w[0]) {
		case "tap": tap(n[1], n[2]); break;
		case "drag": drag(n[1], n[2], n[3], n[4]); break;
		case "hold": hold(n[1], n[2], n[3]); break;
		case "back": back(); break;
		case "frames": frames(n[1]); break;
		default: throw new IllegalArgumentException("unknown command: " + line);
		}
	}

	@Test
	public void play() throws IOException {
		GlThread host = start();
		host.frames(30);
		System.out.println("start -> " + host.screen() + " level " + host.state().getLevel());
		for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
			if (line.trim().isEmpty() || line.startsWith("#")) continue;
			host.run(line);
			System.out.println(line + " -> " + host.screen() + " level " + host.state().getLevel()
					+ (host.activity.isFinishing() ? " (closed)" : ""));
		}
	}

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(GlThread.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
