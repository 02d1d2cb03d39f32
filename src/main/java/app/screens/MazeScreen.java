/*
 * Runs one maze level on screen. onEnter loads either the daily maze or the level for the chosen
 * difficulty and index. update turns touches on the directional pad into session moves, and draw
 * renders the maze, route, start, goal and info panel texts. The session mode picks update's
 * branch: 0 plays, 1 shows the pause menu, and 2 counts down 60 frames before recording and
 * submitting the played ticks. Leaving always goes through a fade: update sets stateCode and
 * starts a fade out, and handleStateChange acts on that code once the controller reports ready.
 */
package app.screens;

import app.activity.GameActivity;
import app.audio.Theme;
import app.core.App;
import app.game.Colour;
import app.graphics.SpriteBatch;
import app.graphics.Texture;
import app.input.TouchState;
import app.input.InputHandler;
import app.input.TouchPoint;
import app.maze.GridPoint;
import app.maze.MazeGame;
import app.maze.RouteStep;
import app.mazegame.NetworkException;
import app.ui.Button;
import app.util.ButtonHit;
import app.util.RectHit;
import java.util.List;
import javax.microedition.khronos.opengles.GL10;

/**
 * The maze screen: draws the maze, the route and the directional pad, and handles the pause menu,
 * the end of a level and the info panel texts.
 */
public class MazeScreen extends GameScreen {

	/**
	 * Maze session shared through the App; its mode, positions, route and timing drive both update
	 * and draw, so onEnter must give it level data before either runs.
	 */
	private final MazeGame session;

	private final String timeLabel;

	private final String bestLabel;

	/**
	 * Frames left before another pad press counts. It is set to 15 after a move, decremented each
	 * play frame and reset to 0 with no finger down, so a fresh press moves at once and a held one
	 * repeats every 15 frames.
	 */
	private int tapCooldown;

	/**
	 * Position used for the pad test. It is read from the touch on the last frame with no finger
	 * down, so a held press keeps testing where it began, except that a stored value of -500 is
	 * replaced by the current touch.
	 */
	private int touchX;

	private int touchY;

	/**
	 * Right panel value: the daily winning time, the level's stored best time, or "60:00" when no
	 * best is recorded.
	 */
	private String timeText;

	private String levelTitle;

	/**
	 * Frames left in mode 2 before the time is saved and the screen fades out; onEnter sets it to
	 * 60.
	 */
	private int countdown;
	
	private final Texture[] routeTextures = new Texture[4];

	private final Texture infoPanel;

	private final Texture dpad;

	private final Texture dpadArrows;

	/**
	 * Its x is reset in onEnter so that it sits on the side away from the pad.
	 */
	private final Button pauseButton;

	private final Button resumeButton;

	private final Button routeButton;

	private final Button quitButton;

	/**
	 * Route textures are indexed by the session's style index, 0 to 3, the same index as the maze
	 * tiles and the player sprites.
	 */
	public MazeScreen(App game, SpriteBatch sp, float sx, float sy) {
        super(game, sp, sx, sy, true);
        for (int i = 0; i < routeTextures.length; i++) {
            routeTextures[i] = textureLoader.load("gfx/maze_screen/" + i + "/route.png", true);
        }
		infoPanel = textureLoader.load("gfx/maze_screen/info_panel.png", true);
        dpad = textureLoader.load("gfx/maze_screen/directional_pad.png", true);
        dpadArrows = textureLoader.load("gfx/maze_screen/directional_arrows.png", true);
        // The three pause menu buttons share x 135 and are stacked 150 apart.
        pauseButton = new Button("gfx/maze_screen/pause_button.png", textureLoader);
        pauseButton.x = 255;
        pauseButton.y = 682;
        resumeButton = new Button("gfx/maze_screen/resume_button.png", textureLoader);
        resumeButton.x = 135;
        resumeButton.y = 221;
        routeButton = new Button("gfx/maze_screen/route_button.png", textureLoader);
        routeButton.x = 135;
        routeButton.y = 371;
        quitButton = new Button("gfx/maze_screen/quit_button.png", textureLoader);
        quitButton.x = 135;
        quitButton.y = 521;
		session = game.getMaze();
		// Both labels are fetched once and get a trailing colon, so draw only adds the value
		// beside them.
		timeLabel = audioPlayer.getText("TIME") + ":";
		bestLabel = audioPlayer.getText("BEST") + ":";
	}

    /**
     * Runs on entry and again for each following level. The daily game loads the daily maze with a
     * fixed track; the other loads by difficulty and level index.
     */
    @Override
    public void onEnter() {
        gameState.fadeIn();
		if (gameState.isDailyGame()) {
			// The daily game always uses style 3 and theme 5, and its title and time come from
			// gameState instead of the profile.
			session.setStyleIndex(3);
			// The second argument is false while an advert is showing.
			this.game.getAudioPlayer().setTrack(Theme.forIndex(5), !gameState.isAdvertShowing());
			String levelText = gameState.getDailyMaze();
			session.setLevelData(levelText);
			levelTitle = audioPlayer.getText("DAILY GAME");
			countdown = 60;
			timeText = gameState.getDailyWinningTime();
		} else {
			session.setStyleIndex(gameState.getDifficulty());
			// Tracks cycle through themes 0 to 4 with the level; level index 7 plays theme 2.
			this.game.getAudioPlayer().setTrack(Theme.forIndex(gameState.getLevelIndex() % 5), !gameState.isAdvertShowing());
			try {
				String levelText = loadLevelData(session.getStyleIndex(), gameState.getLevelIndex());
				session.setLevelData(levelText);
				// The title is 1-based, so level index 0 shows as LEVEL 1.
				levelTitle = audioPlayer.getText("LEVEL") + " " + (gameState.getLevelIndex() + 1);
				countdown = 60;
				// Best times are kept per style index, one slot per level; 0 means no time has
				// been recorded yet.
				int recordMs = this.playerProfile.getBestTimes(session.getStyleIndex())[gameState.getLevelIndex()];
				if (recordMs == 0) {
					timeText = "60:00";
				} else {
					timeText = this.playerProfile.formatTime(recordMs);
				}
			} catch (Exception e) {
				// Any loading failure, including a level index past the end of the best-times
				// array, escapes unchecked from here.
				throw new RuntimeException(e);
			}
		}
        // A left pad at x 10 puts pause at 255, and a right pad at x 330 puts it at 15.
        pauseButton.x = this.playerProfile.isDirectionalPadOnLeft() ? 255 : 15;
        // Reset so the end of the fade in handleStateChange moves the state to 1.
        stateCode = 0;
    }

    /**
     * Called only from update while the controller is not ready. Code 2 loads the next level by
     * calling onEnter again. Message 2 is sent only with an interstitial ready and no pause; for
     * code 2, the deadline must also have passed, and it is then reset.
     */
    private void handleStateChange() {
        TouchState c = gameState.getController();
        // The controller is updated here on every not-ready frame; only once it reports ready does
        // any code below act.
        c.update();
        if (!c.isReady()) {
            return;
        }
		// Code 3 comes from Quit or from a finished daily game or last level, and returns to level
		// 1 with sound switched on.
		if (stateCode == 3) {
			gameState.setLevel(1);
			gameState.setSoundOn(true);
			if (!gameState.isPaused() && gameState.isInterstitialReady()) {
				gameState.setAdvertShowing(true);
				GameActivity.handler.sendEmptyMessage(2);
			}
		} else if (stateCode == 0) {
			stateCode = 1;
		} else if (stateCode == 2) {
			if (!gameState.isPaused() && gameState.isInterstitialReady() && gameState.getDeadline() < System.currentTimeMillis()) {
				gameState.resetDeadline();
				gameState.setAdvertShowing(true);
				GameActivity.handler.sendEmptyMessage(2);
			}
			onEnter();
		}
    }

	/**
	 * Sends the level time on a new thread so the frame loop does not wait on the network; a
	 * NetworkException is swallowed, so that time is just not sent.
	 */
	private void submitLevelTime(final int difficulty, int levelIndex, final int ticks) {
		new Thread() {
			@Override
			public void run() {
				try {
					game.getServer().submitScore(difficulty, levelIndex, ticks);
				} catch (NetworkException e) {
				}
			}
		}.start();
	}

	/**
	 * Same threading and failure rule as submitLevelTime.
	 */
	private void uploadSolution(final long totalTime, int answerCount, final List<Integer> trace) {
		new Thread() {
			@Override
			public void run() {
				try {
					game.getServer().submitSolution(playerProfile.getPlayerId(), totalTime, answerCount, trace);
				} catch (NetworkException e) {
				}
			}
		}.start();
	}

    @Override
    public void update() {
        if (!gameState.getController().isReady()) {
            handleStateChange();
            return;
        }
		// While an advert shows, all touch input is ignored.
		if (gameState.isAdvertShowing()) {
            return;
        }
        InputHandler input = game.getInput();
        TouchPoint touch = input.getTouch();
        // While the dialog shows, it takes every touch and the back press, and nothing else on the
        // screen reacts.
        if (dialogBox.visible) {
            dialogBox.touch(touch.x, touch.y, gameState.consumeBackPressed());
            return;
        }
        // A result of 1 from the route dialog sends message 4 once; clearing the result field
        // stops it being sent again on the next frame.
        int result = dialogBox.getResult();
        if (result == 1) {
			if (dialogBox.result == 1) {
				dialogBox.result = 0;
				GameActivity.handler.sendEmptyMessage(4);
			}
        }

		if (session.getMode() == 0) {
			// The session gets the raw touch every play frame, before and apart from the pad test
			// below.
			session.handleTouch(touch, input.isTouched());
			tapCooldown--;
			if (!input.isTouched()) {
				touchX = touch.screenX;
				touchY = touch.screenY;
				tapCooldown = 0;
			} else if (touchX == -500) {
				touchX = touch.screenX;
				touchY = touch.screenY;
			}
			// Each pad arm is a box tested with a 5 by 5 touch area. The right pad is the left one
			// moved 320 px, so the side arms sit at x 10 and 105 (or 330 and 425) with y 695, and
			// the upper and lower arms at x 55 (or 375) with y 650 and 745. By position these are
			// the left, right, upper and lower arms, passed to move as 0 to 3, and only the first
			// match moves.
			if (input.isTouched() && tapCooldown <= 0) {
				if (RectHit.contains(playerProfile.isDirectionalPadOnLeft() ? 10 : 330, 695, 45, 50, touchX, touchY, 5, 5)) {
					session.move(0);
					tapCooldown = 15;
				} else if (RectHit.contains(playerProfile.isDirectionalPadOnLeft() ? 105 : 425, 695, 45, 50, touchX, touchY, 5, 5)) {
					session.move(1);
					tapCooldown = 15;
				} else if (RectHit.contains(playerProfile.isDirectionalPadOnLeft() ? 55 : 375, 650, 50, 45, touchX, touchY, 5, 5)) {
					session.move(2);
					tapCooldown = 15;
				} else if (RectHit.contains(playerProfile.isDirectionalPadOnLeft() ? 55 : 375, 745, 50, 45, touchX, touchY, 5, 5)) {
					session.move(3);
					tapCooldown = 15;
				}
			}
			// During play, Back or the pause button switches the session to the pause menu.
			if (gameState.consumeBackPressed() || ButtonHit.hit(pauseButton, touch.x, touch.y)) {
				session.setPaused(true);
			}
		} else if (session.getMode() == 1) {
			if (gameState.consumeBackPressed() || ButtonHit.hit(resumeButton, touch.x, touch.y)) {
				session.setPaused(false);
			} else if (ButtonHit.hit(routeButton, touch.x, touch.y)) {
				// The route costs an advert, so it is offered through the dialog, whose result of
				// 1 is handled above.
				dialogBox.show("WATCH AN ADVERT TO SEE THE ROUTE?", 1);
			} else if (ButtonHit.hit(quitButton, touch.x, touch.y)) {
				// Quit leaves through code 3, which handleStateChange turns into level 1 after the
				// fade.
				stateCode = 3;
                gameState.fadeOut();
            }
		} else if (session.getMode() == 2) {
			countdown--;
			if (countdown <= 0) {
				if (gameState.isDailyGame()) {
					// The daily game uploads its seed, ticks and move list and keeps no local best
					// time.
					uploadSolution(gameState.getDailySeed(), session.getTicksPlayed(), session.getMoves());
				} else {
					playerProfile.recordBestTime(gameState.getDifficulty(), gameState.getLevelIndex(), session.getTicksPlayed());
					submitLevelTime(gameState.getDifficulty(), gameState.getLevelIndex(), session.getTicksPlayed());
				}
				// The difficulty's time string is saved in both branches, the daily game included.
				game.getRecords().saveDifficulty(playerProfile.timesToString(gameState.getDifficulty()), gameState.getDifficulty());
				// The level index is what onEnter loads by. After the increment, code 2 loads
				// the next level until 5000; the daily game always takes code 3.
				gameState.setLevelIndex(gameState.getLevelIndex() + 1);
				if (!gameState.isDailyGame() && gameState.getLevelIndex() < 5000) {
					stateCode = 2;
                } else {
                    stateCode = 3;
                }
                gameState.fadeOut();
            }
        }
        // The route button hides once the route is revealed, except in the daily game, where it
        // always shows.
        routeButton.visible = !gameState.isRouteRevealed() || gameState.isDailyGame();
    }

    @Override
    public void draw(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        gl.glScalef(scaleX, scaleY, 0);
        spriteBatch.begin();
        spriteBatch.translate(0, 0);
		int ox = session.getOffsetX();
		int oy = session.getOffsetY();
		int cs = session.getTileSize();
		// The pause menu replaces the maze, so the route and positions stay hidden while paused.
		if (session.getMode() == 1) {
			drawButton(resumeButton);
            drawButton(routeButton);
            drawButton(quitButton);
        } else {
            drawMaze();
			GridPoint start = session.getPlayerPosition();
			GridPoint end = session.getGoal();
			// Each step is drawn at the offset plus step times tile size; with offset 20 and tile
			// size 30, step x 3 lands at x 110.
			for (RouteStep step : session.getRoute()) {
				Colour routeColour = Colour.PALETTE[playerProfile.getMazeColour()];
				spriteBatch.setColour(routeColour.red, routeColour.green, routeColour.blue, 1);
				spriteBatch.draw(routeTextures[session.getStyleIndex()], ox + step.x * cs, oy + step.y * cs);
            }
			Colour playerColour = Colour.PALETTE[playerProfile.getPlayerColour()];
			spriteBatch.setColour(playerColour.red, playerColour.green, playerColour.blue, 1);
			// Start and goal both use the sprite for the current style index, tinted with the
			// player and exit colours.
			spriteBatch.draw(playerSprites[session.getStyleIndex()], ox + start.x * cs, oy + start.y * cs);
			Colour exitColour = Colour.PALETTE[playerProfile.getExitColour()];
			spriteBatch.setColour(exitColour.red, exitColour.green, exitColour.blue, 1);
			spriteBatch.draw(playerSprites[session.getStyleIndex()], ox + end.x * cs, oy + end.y * cs);
            drawButton(pauseButton);
		}
		// The info panels, the pad and its arrows are drawn in both modes, all tinted with the UI
		// colour.
		Colour uiColour = Colour.PALETTE[playerProfile.getUiColour()];
		spriteBatch.setColour(uiColour.red, uiColour.green, uiColour.blue, 1);
		spriteBatch.draw(infoPanel, 15, 110);
        spriteBatch.setColour(uiColour.red, uiColour.green, uiColour.blue, 1);
        spriteBatch.draw(infoPanel, 265, 110);
        spriteBatch.setColour(uiColour.red, uiColour.green, uiColour.blue, 1);
        spriteBatch.draw(dpad, playerProfile.isDirectionalPadOnLeft() ? 10 : 330, 650);
        spriteBatch.draw(dpadArrows, !playerProfile.isDirectionalPadOnLeft() ? 330 : 10, 650);
        // Each panel's label and value share a 195 by 60 box placed 5 px inside its panel, and
        // differ only in the sixth argument.
        clipRect.x = 20;
        clipRect.y = 110;
        clipRect.width = 195;
        clipRect.height = 60;
        textRenderer.drawText(1, 1, timeLabel, 30, clipRect, 0, 1, 0, null);
        textRenderer.drawText(1, 1, session.getElapsedText(), 30, clipRect, 2, 1, 0, null);
        clipRect.x = 270;
        clipRect.y = 110;
        clipRect.width = 195;
        clipRect.height = 60;
        textRenderer.drawText(1, 1, bestLabel, 30, clipRect, 0, 1, 0, null);
        textRenderer.drawText(1, 1, timeText, 30, clipRect, 2, 1, 0, null);
        // The level title is drawn across the full 480 px width, near the top of the screen.
        clipRect.x = 0;
        clipRect.y = 30;
        clipRect.width = 480;
        clipRect.height = 50;
        textRenderer.drawText(1, 1, levelTitle, 30, clipRect, 1, 1, 0, null);
    }

}
