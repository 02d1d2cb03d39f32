/*
 * Runs the title menu over a maze that walks itself toward its exit in the background. A fade
 * controls everything. While the controller's fade is running, update only steps it through
 * handleStateChange, so no taps are read and the background maze holds still. When the fade in
 * ends, stateCode moves from 0 to 1. A button tap then stores a target above 1 in stateCode and
 * starts the fade out, and when that fade ends the target is passed to gameState.setLevel.
 */
package app.screens;

import app.activity.GameActivity;
import app.core.App;
import app.core.ButtonSet;
import app.game.Colour;
import app.graphics.SpriteBatch;
import app.input.TouchPoint;
import app.input.TouchState;
import app.maze.GridPoint;
import app.ui.Button;
import app.util.ButtonHit;
import javax.microedition.khronos.opengles.GL10;

/**
 * The title menu: the three difficulties (each opens level select), the daily game, highscores,
 * options and help. stateCode 0 waits for the fade in, 1 takes taps, and any higher value is the
 * level to open once the fade out ends.
 */
public class MenuScreen extends GameScreen {

	private final ButtonSet buttons;

	public MenuScreen(App game, SpriteBatch sp, float sx, float sy) {
		super(game, sp, sx, sy, true);
		buttons = game.getButtonSet();
	}

	@Override
	public void onEnter() {
		gameState.fadeIn();
		stateCode = 0;
		// With style 1's 32 px tiles, a maze of 15 cells spans the full 480 px width, which gives
		// getOffsetX 0 and getOffsetY 170.
		maze.setStyleIndex(1);
		try {
			maze.setLevelData(loadLevelData(maze.getStyleIndex(), 0));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void handleStateChange() {
		TouchState c = gameState.getController();
		c.update();
		if (!c.isReady()) {
			return;
		}
		// A finished fade in opens the menu to taps. A finished fade out with a stored target
		// hands that target on.
		if (stateCode == 0) {
			stateCode = 1;
		} else if (stateCode > 1) {
			gameState.setLevel(stateCode);
		}
	}

	/** Starts the fade out towards the given level. */
	private void leaveTo(int level) {
		// Any target above 1 also stops the tap branch in update from matching again, so taps
		// during the fade out do nothing.
		stateCode = level;
		gameState.fadeOut();
	}

	@Override
	public void update() {
		if (!gameState.getController().isReady()) {
			handleStateChange();
			return;
		}
		TouchPoint touch = game.getInput().getTouch();
		if (stateCode == 1) {
			// Back on the title menu closes the game.
			if (gameState.consumeBackPressed()) {
				GameActivity.handler.sendEmptyMessage(-1);
			} else if (ButtonHit.hit(buttons.normalButton, touch.x, touch.y)) {
				// All three difficulty buttons share target 3. They differ only in the difficulty
				// stored before leaving.
				gameState.setDifficulty(1);
				leaveTo(3);
			} else if (ButtonHit.hit(buttons.hardButton, touch.x, touch.y)) {
				gameState.setDifficulty(2);
				leaveTo(3);
			} else if (ButtonHit.hit(buttons.veryHardButton, touch.x, touch.y)) {
				gameState.setDifficulty(3);
				leaveTo(3);
			} else if (ButtonHit.hit(buttons.dailyButton, touch.x, touch.y)) {
				leaveTo(8);
			} else if (ButtonHit.hit(buttons.highscoresButton, touch.x, touch.y)) {
				leaveTo(5);
			} else if (ButtonHit.hit(buttons.optionsButton, touch.x, touch.y)) {
				leaveTo(4);
			} else if (ButtonHit.hit(buttons.helpButton, touch.x, touch.y)) {
				leaveTo(6);
			}
		}
		maze.update();
	}

	@Override
	public void draw(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		// The scale lets every draw call below use fixed layout coordinates whatever the surface
		// size.
		gl.glScalef(scaleX, scaleY, 0);
		spriteBatch.begin();
		spriteBatch.translate(0, 0);
		drawMaze();
		int ts = maze.getTileSize();
		GridPoint player = maze.getPlayerPosition();
		Colour playerColour = Colour.PALETTE[playerProfile.getPlayerColour()];
		spriteBatch.setColour(playerColour.red, playerColour.green, playerColour.blue, 1);
		// The player's position is the maze offset plus its cell times the tile size. For example,
		// cell (2, 3) with 32 px tiles and offsets (0, 170) draws at (64, 266).
		spriteBatch.draw(playerSprites[maze.getStyleIndex()], maze.getOffsetX() + player.x * ts, maze.getOffsetY() + player.y * ts);
		spriteBatch.draw(buttons.title, 42, 20);
		for (Button button : new Button[] {buttons.normalButton, buttons.hardButton, buttons.veryHardButton,
				buttons.dailyButton, buttons.highscoresButton, buttons.optionsButton, buttons.helpButton}) {
			drawButton(button);
		}
	}
}
