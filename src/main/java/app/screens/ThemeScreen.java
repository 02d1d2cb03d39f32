/*
 * Lets the player choose four palette colours, for the player, exit, maze and interface, with a
 * live preview in draw. onEnter saves the current four. cycleStyle writes each change straight
 * into the player profile, so Apply keeps them as they are and Back writes the saved four back.
 * Both set code 5 and fade out, and handleStateChange then moves to level 4 once the controller is
 * ready.
 */
package app.screens;

import app.core.App;
import app.game.Colour;
import app.graphics.SpriteBatch;
import app.graphics.Texture;
import app.input.TouchState;
import app.input.TouchPoint;
import app.ui.Button;
import app.util.ButtonHit;
import javax.microedition.khronos.opengles.GL10;

/**
 * The colour theme screen. Previous and next buttons cycle each part through the palette, keeping
 * every part's colour different from the other parts'.
 */
public class ThemeScreen extends GameScreen {

	private final Texture mazeImage;

	private final Texture playerImage;

	private final String playerLabel;

	private final String exitLabel;

	private final String mazeLabel;

	/**
	 * Colours at entry; Back writes these four back to undo every change made on this screen.
	 */
	private int savedPlayerColour;

	private int savedExitColour;

	private int savedMazeColour;

	private int savedUiColour;

	private final Button prevMazeButton;

	private final Button nextMazeButton;

	private final Button prevPlayerButton;

	private final Button nextPlayerButton;

	private final Button prevRouteButton;

	private final Button nextRouteButton;

	private final Button prevWallButton;

	private final Button nextWallButton;

	private final Button backButton;

	private final Button applyButton;

	public ThemeScreen(App game, SpriteBatch sp, float sx, float sy) {
        super(game, sp, sx, sy, true);
        mazeImage = textureLoader.load("gfx/theme_screen/maze.png", true);
        playerImage = textureLoader.load("gfx/theme_screen/player.png", true);
        prevMazeButton = new Button("gfx/theme_screen/previous_button.png", game.getTextureLoader());
        prevMazeButton.x = 50;
        prevMazeButton.y = 250;
        nextMazeButton = new Button("gfx/theme_screen/next_button.png", game.getTextureLoader());
        nextMazeButton.x = 380;
        nextMazeButton.y = 250;
        prevPlayerButton = new Button("gfx/theme_screen/previous_button.png", game.getTextureLoader());
        prevPlayerButton.x = 50;
        prevPlayerButton.y = 350;
        nextPlayerButton = new Button("gfx/theme_screen/next_button.png", game.getTextureLoader());
        nextPlayerButton.x = 380;
        nextPlayerButton.y = 350;
        prevRouteButton = new Button("gfx/theme_screen/previous_button.png", game.getTextureLoader());
        prevRouteButton.x = 50;
        prevRouteButton.y = 450;
        nextRouteButton = new Button("gfx/theme_screen/next_button.png", game.getTextureLoader());
        nextRouteButton.x = 380;
        nextRouteButton.y = 450;
        prevWallButton = new Button("gfx/theme_screen/previous_button.png", game.getTextureLoader());
        prevWallButton.x = 50;
        prevWallButton.y = 550;
        nextWallButton = new Button("gfx/theme_screen/next_button.png", game.getTextureLoader());
        nextWallButton.x = 380;
        nextWallButton.y = 550;
        backButton = new Button("gfx/title_screen/back_button.png", game.getTextureLoader());
        backButton.x = 15;
        backButton.y = 650;
        applyButton = new Button("gfx/theme_screen/apply_button.png", game.getTextureLoader());
        applyButton.x = 255;
        applyButton.y = 650;
		playerLabel = audioPlayer.getText("PLAYER");
		exitLabel = audioPlayer.getText("EXIT");
		mazeLabel = audioPlayer.getText("MAZE");
	}

    @Override
    public void onEnter() {
        gameState.fadeIn();
		savedPlayerColour = playerProfile.getPlayerColour();
		savedExitColour = playerProfile.getExitColour();
		savedMazeColour = playerProfile.getMazeColour();
		savedUiColour = playerProfile.getUiColour();
		stateCode = 0;
	}

	/**
	 * Steps one part's colour by delta and skips any index held by another part, so the four
	 * colours stay different. Part 0 is the player, 1 the exit, 2 the maze, and 3 or any other
	 * value the UI colour. Wrapping only works for a delta of 1 or -1. With a 10-colour palette,
	 * player at 9 and exit at 0, next on the player wraps to 0, finds it taken and stops at 1.
	 */
	private void cycleStyle(int part, int delta) {
		int step = delta;
		int current;
		switch (part) {
			case 0:
				current = playerProfile.getPlayerColour();
				break;
			case 1:
				current = playerProfile.getExitColour();
				break;
			case 2:
				current = playerProfile.getMazeColour();
				break;
			default:
				current = playerProfile.getUiColour();
				break;
		}
		for (;;) {
			current += step;
			if (current < 0) {
				current = Colour.PALETTE.length - 1;
			} else if (current == Colour.PALETTE.length) {
				current = 0;
			}
			if (part == 0) {
				if (current != playerProfile.getExitColour() && current != playerProfile.getMazeColour() && current != playerProfile.getUiColour()) {
					playerProfile.setPlayerColour(current);
					return;
				}
			} else if (part == 1) {
				if (current != playerProfile.getPlayerColour() && current != playerProfile.getMazeColour() && current != playerProfile.getUiColour()) {
					playerProfile.setExitColour(current);
					return;
				}
			} else if (part == 2) {
				if (current != playerProfile.getPlayerColour() && current != playerProfile.getExitColour() && current != playerProfile.getUiColour()) {
					playerProfile.setMazeColour(current);
					return;
				}
			} else if (current == playerProfile.getPlayerColour() || current == playerProfile.getExitColour() || current == playerProfile.getMazeColour()) {
			} else {
				playerProfile.setUiColour(current);
				return;
			}
		}
	}

    private void handleStateChange() {
        TouchState c = gameState.getController();
        c.update();
        if (!c.isReady()) {
            return;
        }
		// Code 5 is set by both Back and Apply, so both return to level 4.
		if (stateCode == 5) {
			gameState.setLevel(4);
		} else if (stateCode == 0) {
			stateCode = 1;
		}
    }

    @Override
    public void update() {
        if (!gameState.getController().isReady()) {
            handleStateChange();
            return;
        }
        TouchPoint touch = game.getInput().getTouch();
		// Buttons respond only in state 1, which comes after the fade in ends.
		if (stateCode == 1) {
			if (gameState.consumeBackPressed() || ButtonHit.hit(backButton, touch.x, touch.y)) {
				playerProfile.setPlayerColour(savedPlayerColour);
				playerProfile.setExitColour(savedExitColour);
				playerProfile.setMazeColour(savedMazeColour);
				playerProfile.setUiColour(savedUiColour);
				stateCode = 5;
				gameState.fadeOut();
			} else if (ButtonHit.hit(applyButton, touch.x, touch.y)) {
				stateCode = 5;
				gameState.fadeOut();
			} else if (ButtonHit.hit(prevMazeButton, touch.x, touch.y)) {
				// The rows at y 250, 350, 450 and 550 cycle parts 0 to 3 in order, matching the
				// labels that draw places at the same heights.
				cycleStyle(0, -1);
			} else if (ButtonHit.hit(nextMazeButton, touch.x, touch.y)) {
				cycleStyle(0, 1);
			} else if (ButtonHit.hit(prevPlayerButton, touch.x, touch.y)) {
				cycleStyle(1, -1);
			} else if (ButtonHit.hit(nextPlayerButton, touch.x, touch.y)) {
				cycleStyle(1, 1);
			} else if (ButtonHit.hit(prevRouteButton, touch.x, touch.y)) {
				cycleStyle(2, -1);
			} else if (ButtonHit.hit(nextRouteButton, touch.x, touch.y)) {
				cycleStyle(2, 1);
			} else if (ButtonHit.hit(prevWallButton, touch.x, touch.y)) {
				cycleStyle(3, -1);
            } else if (ButtonHit.hit(nextWallButton, touch.x, touch.y)) {
                cycleStyle(3, 1);
            }
        }
        // The background maze keeps updating on every ready frame, whatever the state.
        maze.update();
    }

    @Override
    public void draw(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        gl.glScalef(scaleX, scaleY, 0);
        spriteBatch.begin();
        spriteBatch.translate(0, 0);
		// The preview tints the maze image with the maze colour, and the player image twice, with
		// the player colour and then the exit colour.
		Colour mazeColour = Colour.PALETTE[playerProfile.getMazeColour()];
		spriteBatch.setColour(mazeColour.red, mazeColour.green, mazeColour.blue, 1);
        spriteBatch.draw(mazeImage, 124, 6);
		Colour playerColour = Colour.PALETTE[playerProfile.getPlayerColour()];
		spriteBatch.setColour(playerColour.red, playerColour.green, playerColour.blue, 1);
        spriteBatch.draw(playerImage, 132, 14);
		Colour exitColour = Colour.PALETTE[playerProfile.getExitColour()];
		spriteBatch.setColour(exitColour.red, exitColour.green, exitColour.blue, 1);
        spriteBatch.draw(playerImage, 324, 206);
        drawTinyButton(prevMazeButton);
        drawTinyButton(nextMazeButton);
        drawTinyButton(prevPlayerButton);
        drawTinyButton(nextPlayerButton);
        drawTinyButton(prevRouteButton);
        drawTinyButton(nextRouteButton);
        drawTinyButton(prevWallButton);
        drawTinyButton(nextWallButton);
        drawButton(backButton);
        drawButton(applyButton);
        // Each label is drawn in a full-width strip that takes its row's button y and height.
        clipRect.x = 0;
        clipRect.y = prevMazeButton.y;
        clipRect.width = 480;
        clipRect.height = prevMazeButton.height;
        textRenderer.drawText(1, 1, playerLabel, 40, clipRect, 1, 1, 0, null);
        clipRect.y = prevPlayerButton.y;
        textRenderer.drawText(1, 1, exitLabel, 40, clipRect, 1, 1, 0, null);
        clipRect.y = prevRouteButton.y;
        textRenderer.drawText(1, 1, mazeLabel, 40, clipRect, 1, 1, 0, null);
        clipRect.y = prevWallButton.y;
        textRenderer.drawText(1, 1, "UI", 40, clipRect, 1, 1, 0, null);
    }

}
