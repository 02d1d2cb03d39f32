/*
 * Starts the game and links the Android side to the game loop. onCreate loads saved settings and
 * the stored times for difficulties 1 to 3 from SaveStore, builds the shared App around a new
 * GameState, starts loading the first interstitial advert, installs the message handler, and gives
 * a GLSurfaceView a GameRenderer scaled from the 480x800 layout to the display. The static handler
 * lets other threads send message codes that onMessage then runs on the UI thread. Touches and the
 * back key go into InputHandler and GameState for the GL loop to read. onPause pauses rendering
 * and music and writes the settings back.
 */
package app.activity;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.w3c.dom.Element;

import app.audio.AudioPlayer;
import app.core.App;
import app.game.GameState;
import app.game.Settings;
import app.input.InputHandler;
import app.mazegame.MazeClient;
import app.screens.GameRenderer;
import app.storage.AssetTextReader;
import app.storage.SaveStore;
import app.stubs.Adverts;
import app.stubs.SignIn;
import app.util.Logger;

/**
 * The start: builds App and its services, shows the GL view running GameRenderer, passes touches
 * and the back key on, saves settings when paused. Its handler takes the renderer's and the
 * screens' messages: -1 closes the game, 2 shows an interstitial advert, 4 plays a rewarded advert
 * that reveals the route, 5 signs the player in.
 */
public class GameActivity extends Activity {

	/**
	 * Set in onCreate and replaced on each recreation, so it is null until the first onCreate has
	 * run.
	 */
	public static Handler handler;

	private App app;
	private SaveStore store;
	private Adverts adverts;
	private GLSurfaceView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Settings settings = new Settings();
		store = new SaveStore(new Logger());
		store.setAssets(getAssets());
		store.initFiles(getFilesDir());
		Element saved = store.loadSettings();
		if (saved != null) {
			settings.load(saved);
		}
		// Each of the difficulties 1, 2 and 3 has its own stored times, loaded separately from the
		// general settings.
		for (int difficulty = 1; difficulty <= 3; difficulty++) {
			settings.loadTimes(difficulty, store.loadDifficulty(difficulty));
		}

		final GameState gameState = new GameState();
		gameState.setDifficulty(1);
		gameState.resetDeadline();
		app = new App(getAssets(), gameState, settings, new MazeClient(), new InputHandler(),
				new AssetTextReader(store), store, new AudioPlayer(this, settings));

		adverts = new Adverts(this);
		adverts.loadInterstitial(() -> gameState.setInterstitialReady(true));
		// It is bound to the main looper, so handleMessage runs on the UI thread whichever thread
		// sends the message.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				onMessage(msg.what);
			}
		};

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// For example, a 1080x1920 display gives scales of 2.25 and 2.4. InputHandler divides
		// touches by these and the renderer multiplies by them.
		float scaleX = metrics.widthPixels / 480f;
		float scaleY = metrics.heightPixels / 800f;
		app.getInput().setScale(scaleX, scaleY);
		view = new GLSurfaceView(this);
		view.setRenderer(new GameRenderer(app, scaleX, scaleY));
		setContentView(view);
	}

	private void onMessage(int what) {
		final GameState gameState = app.getGameState();
		final Settings settings = app.getPlayerProfile();
		switch (what) {
		case -1:
			finish();
			break;
		case 2:
			// isAdvertShowing holds the game (touches ignored, music held) while the advert shows.
			if (!adverts.isInterstitialReady()) {
				// With no advert loaded, clearing the flag at once keeps the game from staying
				// held.
				gameState.setAdvertShowing(false);
				break;
			}
			// This stays false until the reload callback below sets it again, so one loaded advert
			// is shown only once.
			gameState.setInterstitialReady(false);
			app.getAudioPlayer().setEnabled(false);
			adverts.showInterstitial(() -> {
				gameState.setAdvertShowing(false);
				app.getAudioPlayer().setEnabled(true);
				adverts.loadInterstitial(() -> gameState.setInterstitialReady(true));
			});
			break;
		case 4:
			// The route is revealed only in the callback, after the rewarded advert has finished.
			adverts.showRewarded(() -> {
				app.getMaze().showRoute();
				gameState.setRouteRevealed(true);
			});
			break;
		case 5:
			SignIn.signIn(this, new SignIn.Callback() {
				@Override
				public void onSignedIn(String playerId, String playerName) {
					settings.setPlayerId(playerId);
					settings.setPlayerName(playerName);
					// Login state 1 means signed in; state 2 carries the failure's error code.
					settings.setLoginState(1);
				}

				@Override
				public void onFailed(int errorCode) {
					settings.setLoginState(2, errorCode);
				}
			});
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return app.getInput().onTouch(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			app.getGameState().setBackPressed(true);
			// Returning true consumes the key, so the activity does not close. The game reads
			// backPressed and decides, and may send -1 to close.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.onResume();
		// Music starts only if sound is on in the settings and a track has been set.
		app.getAudioPlayer().setEnabled(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		view.onPause();
		app.getAudioPlayer().setEnabled(false);
		// The first start has shown level select; later starts open the menu.
		app.getPlayerProfile().setFirstRun(false);
		// Settings are written on every pause, because the activity may be killed afterwards
		// without another callback.
		store.saveSettings(app.getPlayerProfile());
	}
}
