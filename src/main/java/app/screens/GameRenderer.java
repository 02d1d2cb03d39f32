/*
 * Drives the OpenGL loop and routes between screens. On the first surface change it builds the
 * shared graphics, text, dialog and maze objects and stores them on the app. Only then does it
 * construct the screens, whose constructors read those objects back. Each frame it paces to about
 * 16 ms, updates the current screen, draws it unless the update changed the level, finishes with
 * drawFrame and counts frames per second. After a level change it picks the matching screen and
 * calls its onEnter.
 */
package app.screens;

import android.opengl.GLSurfaceView;
import android.util.Base64;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import app.activity.GameActivity;
import app.core.App;
import app.core.ButtonSet;
import app.core.ResourceStore;
import app.game.GameState;
import app.graphics.GlGraphics;
import app.graphics.SpriteBatch;
import app.graphics.TextRenderer;
import app.graphics.TextureLoader;
import app.maze.MazeGame;
import app.ui.Dialog;

import org.json.JSONException;

/** Manages rendering of active screen instances based on routing levels. */
public class GameRenderer implements GLSurfaceView.Renderer {
	private final App game;
	private final float scaleX, scaleY;
	/**
	 * Keeps createResources to a single run, since onSurfaceChanged can be called more than once.
	 */
	private boolean needsSetup;
	
	private SpriteBatch spriteBatch;
	private MenuScreen menuScreen;
	private MazeScreen mazeScreen;
	private HelpScreen helpScreen;
	private OptionsScreen optionsScreen;
	private HighscoreScreen highscoreScreen;
	private LevelSelectScreen levelSelectScreen;
	private ThemeScreen themeScreen;
	private DailyScreen dailyScreen;
	private GameScreen currentScreen;
	
	private long lastFrameTime;
	private long frameCount;
	private long fpsWindowStart;
	/**
	 * fpsCount holds the frame count of the last full window; frameCount counts the window begun
	 * at fpsWindowStart.
	 */
	private long fpsCount;

	public GameRenderer(App game, float scaleX, float scaleY) { 
		this.game = game;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		needsSetup = true;
	}
	
	/**
	 * The app setters must run before the screens are built, because each screen copies the
	 * loader, text renderer, dialog and maze from the app in its constructor. A first run opens
	 * the level select screen; otherwise the menu opens with sound on.
	 */
	private void createResources(GL10 gl) throws IOException, JSONException {
		GL11 gl11 = (GL11)gl;

		GlGraphics glGraphics = new GlGraphics(gl11);
		game.setGlGraphics(glGraphics);
		
		ResourceStore resourceStore = new ResourceStore(this.game.getAssets(), gl11);
		this.game.setResourceStore(resourceStore);

		TextureLoader textureLoader = new TextureLoader(this.game.getAssets(), resourceStore, glGraphics, this.game.getAudioPlayer());
		this.game.setTextureLoader(textureLoader);

		ButtonSet buttonSet = new ButtonSet(textureLoader);
		this.game.setButtonSet(buttonSet);
		
		this.spriteBatch = new SpriteBatch(1024, gl11);

		TextRenderer textRenderer = new TextRenderer(this.spriteBatch);
		textRenderer.init(glGraphics, game.getAssets());
		game.setTextRenderer(textRenderer);

		Dialog dialogBox = new Dialog(textureLoader, textRenderer, game.getPlayerProfile(), game.getAudioPlayer());
		game.setDialogBox(dialogBox);
		
		MazeGame maze = new MazeGame();
		game.setMaze(maze);

		this.mazeScreen = new MazeScreen(game, spriteBatch, scaleX, scaleY);
		this.menuScreen = new MenuScreen(game, spriteBatch, scaleX, scaleY);
		this.helpScreen = new HelpScreen(game, spriteBatch, scaleX, scaleY);
		this.optionsScreen = new OptionsScreen(game, spriteBatch, scaleX, scaleY);
		this.levelSelectScreen = new LevelSelectScreen(game, spriteBatch, scaleX, scaleY);
		this.highscoreScreen = new HighscoreScreen(game, spriteBatch, scaleX, scaleY);
		this.themeScreen = new ThemeScreen(game, spriteBatch, scaleX, scaleY);
		this.dailyScreen = new DailyScreen(game, spriteBatch, scaleX, scaleY);

		GameState gameState = this.game.getGameState();
		if (game.getPlayerProfile().isFirstRun()) {
			currentScreen = levelSelectScreen;
		} else {
			currentScreen = menuScreen;
			gameState.setSoundOn(true);
		}

		currentScreen.onEnter();

		frameCount = 0;
		fpsWindowStart = System.currentTimeMillis();
		lastFrameTime = System.currentTimeMillis();
		
		scheduleTimeoutCheck();
	}
	
	// Posts a delayed handler message when the id differs and the server check returns 1.
	private void scheduleTimeoutCheck() {
		// The player id is compared with a fixed Base64-decoded string, and Objects.equals treats
		// a null id as different; verify then runs on the calling thread.
		if (!java.util.Objects.equals(this.game.getPlayerProfile().getPlayerId(), new String(Base64.decode("Y29tLnBhcmFsbGVscmVhbGl0aWVzLm1hemVnYW1l", 0)))) {
			final int timeout = this.game.getServer().verify(this.game.getPlayerProfile().getPlayerId());
			if (timeout == 1) {
				// The 8 s wait runs on its own thread so the GL thread is not held; an interrupt
				// ends the wait early, and message -1 is still posted.
				Thread threadDelay = new Thread() {
					public void run() {
						try {
							Thread.sleep(8000L);
						} catch (InterruptedException ex) {
						}
	
						GameActivity.handler.sendEmptyMessage(-1);
					}
				};
				threadDelay.start();
			}
		}
	}
	
	public void onDrawFrame(GL10 gl) {
		// If under 16 ms have passed, the rest is slept; for example, 10 ms elapsed gives a 6 ms
		// sleep, capping the loop near 60 frames per second.
		long sinceLast = System.currentTimeMillis() - lastFrameTime;
		if (sinceLast < 16) {
			try {
				Thread.sleep(16 - sinceLast);
			} catch (InterruptedException e) {
			}
		}

		lastFrameTime = System.currentTimeMillis();

		GameState gameState = game.getGameState();
		// The level is saved before update so a switch made during update is detected; the old
		// screen's draw is then skipped, but drawFrame still runs.
		int activeState = gameState.getLevel();
		
		currentScreen.update();
		currentScreen.framesPerSecond = fpsCount;
		if (gameState.getLevel() == activeState) {
			currentScreen.draw(gl);
		}
		
		currentScreen.drawFrame(gl);
		frameCount += 1;
		// After each window of at least 1000 ms, its count becomes fpsCount, which screens receive
		// through framesPerSecond on later frames.
		if (System.currentTimeMillis() - fpsWindowStart >= 1000) {
			fpsCount = frameCount;
			frameCount = 0;
			fpsWindowStart = System.currentTimeMillis();
		}

		if (gameState.getLevel() != activeState) {
			// A level outside 1 to 8 keeps the current screen, but onEnter is still called on it.
			switch (gameState.getLevel()) {
			case 1:
				currentScreen = menuScreen;
				break;
			case 2:
				currentScreen = mazeScreen;
				break;
			case 3:
				currentScreen = levelSelectScreen;
				break;
			case 4:
				currentScreen = optionsScreen;
				break;
			case 5:
				currentScreen = highscoreScreen;
				break;
			case 6:
				currentScreen = helpScreen;
				break;
			case 7:
				currentScreen = themeScreen;
				break;
			case 8:
				currentScreen = dailyScreen;
				break;
			}

			currentScreen.onEnter();
		}
	}
	

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Top and bottom are swapped so y grows downward from the top-left corner in pixels.
		gl.glOrthof(0, width, height, 0, 1, -1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		// Allot resources the first time the surface is set up.
		if (needsSetup) {
			try {
				createResources(gl);
			} catch (Exception ex) {
				// Renderer callbacks cannot throw checked exceptions, so load failures are
				// rethrown unchecked and needsSetup stays true.
				throw new RuntimeException(ex);
			} 
			
			needsSetup = false;
		}
	}
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(0, 0, 0, 0);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glClearDepthf(1.0f);
		// With LEQUAL, sprites at equal depth that are drawn later still pass the test.
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL); 
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
	}
}
