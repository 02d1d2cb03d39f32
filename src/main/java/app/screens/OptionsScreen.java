/*
 * Shows the options menu over the moving background maze, where the player can switch sound, move
 * the pad or open the theme screen. onEnter starts a fade in and sets state 0. While the
 * controller is not ready, handleStateChange turns 0 into 1, or turns code 3 or 2, set by update
 * before a fade out, into level 1 or 7. Sound and pad-side taps write the player profile at once
 * and need no screen change.
 */
package app.screens;

import app.core.App;
import app.game.Colour;
import app.graphics.SpriteBatch;
import app.graphics.Texture;
import app.input.TouchState;
import app.input.TouchPoint;
import app.maze.GridPoint;
import app.ui.Button;
import app.util.ButtonHit;
import javax.microedition.khronos.opengles.GL10;

/**
 * The options screen: sound on or off, the way to the theme screen, and the side of the pad.
 */
public class OptionsScreen extends GameScreen {

	private final Texture optionsTitle;

	private final Button soundButton;

	private final Button themeButton;

	private final Button dpadButton;

	private final Button backButton;

	public OptionsScreen(App game, SpriteBatch sp, float sx, float sy) {
        super(game, sp, sx, sy, true);
        optionsTitle = textureLoader.load("gfx/options_screen/options.png", true);
		// The sound and pad buttons each load two textures; draw picks one from the profile
		// instead of from the button.
		soundButton = new Button("gfx/options_screen/sound_on_button.png", "gfx/options_screen/sound_off_button.png", game.getTextureLoader());
        soundButton.x = 135;
        soundButton.y = 250;
        themeButton = new Button("gfx/options_screen/theme_button.png", game.getTextureLoader());
        themeButton.x = 135;
        themeButton.y = 350;
		dpadButton = new Button("gfx/options_screen/directional_pad_left_button.png", "gfx/options_screen/directional_pad_right_button.png", game.getTextureLoader());
        dpadButton.x = 135;
        dpadButton.y = 450;
        backButton = new Button("gfx/title_screen/back_button.png", game.getTextureLoader());
        backButton.x = 135;
        backButton.y = 650;
    }

    /**
     * Reset so the end of the fade moves the state to 1, the only state in which buttons
     * respond.
     */
    @Override
    public void onEnter() {
        gameState.fadeIn();
        stateCode = 0;
    }

    /**
     * Runs only while the controller is not ready. Code 3, set by Back, goes to level 1; code 2,
     * set by Theme, goes to level 7.
     */
    private void handleStateChange() {
        TouchState c = gameState.getController();
        // Updating the controller here is what lets it become ready again once the fade has run.
        c.update();
        if (!c.isReady()) {
            return;
        }
		if (stateCode == 3) {
			gameState.setLevel(1);
		} else if (stateCode == 2) {
			gameState.setLevel(7);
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
        // An open dialog takes every touch and the back press before any button is tested.
        if (dialogBox.visible) {
            dialogBox.touch(touch.x, touch.y, gameState.consumeBackPressed());
            return;
        }
		// Buttons respond only in state 1, so taps during a fade or after a choice are ignored.
		if (stateCode == 1) {
			if (gameState.consumeBackPressed() || ButtonHit.hit(backButton, touch.x, touch.y)) {
				stateCode = 3;
				gameState.fadeOut();
            } else if (ButtonHit.hit(soundButton, touch.x, touch.y)) {
				// The flag is flipped first, then the audio player is enabled or stopped to match
				// its new value.
				playerProfile.setSoundEnabled(!playerProfile.isSoundEnabled());
				if (playerProfile.isSoundEnabled()) {
					game.getAudioPlayer().setEnabled(true);
				} else {
					game.getAudioPlayer().stop();
				}
			} else if (ButtonHit.hit(themeButton, touch.x, touch.y)) {
				stateCode = 2;
                gameState.fadeOut();
			} else if (ButtonHit.hit(dpadButton, touch.x, touch.y)) {
				// The maze screen reads this flag to place its pad and pause button.
				playerProfile.setDirectionalPadOnLeft(!playerProfile.isDirectionalPadOnLeft());
			}
		}
        // The background maze keeps updating on every frame after the fade, whatever the state.
        maze.update();
    }

    @Override
    public void draw(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        gl.glScalef(scaleX, scaleY, 0);
        spriteBatch.begin();
        spriteBatch.translate(0, 0);
        drawMaze();
		// The player sprite is drawn on the background maze with that maze's style index and the
		// player colour.
		int ox = maze.getOffsetX();
		int oy = maze.getOffsetY();
		int cs = maze.getTileSize();
		GridPoint rotatedEnd = maze.getPlayerPosition();
		Colour playerColour = Colour.PALETTE[playerProfile.getPlayerColour()];
		spriteBatch.setColour(playerColour.red, playerColour.green, playerColour.blue, 1);
		spriteBatch.draw(playerSprites[maze.getStyleIndex()], ox + rotatedEnd.x * cs, oy + rotatedEnd.y * cs);
        spriteBatch.draw(optionsTitle, 42, 89);
        drawButton(soundButton);
        drawButton(themeButton);
		// The sound and pad buttons get the plain button backing first, then the face chosen from
		// the current profile setting.
		drawButtonAt(soundButton.x, soundButton.y);
		if (playerProfile.isSoundEnabled()) {
			spriteBatch.draw(soundButton.onTexture, soundButton.x, soundButton.y);
		} else {
			spriteBatch.draw(soundButton.offTexture, soundButton.x, soundButton.y);
        }
		drawButtonAt(dpadButton.x, dpadButton.y);
		if (playerProfile.isDirectionalPadOnLeft()) {
			spriteBatch.draw(dpadButton.onTexture, dpadButton.x, dpadButton.y);
		} else {
			spriteBatch.draw(dpadButton.offTexture, dpadButton.x, dpadButton.y);
        }
        drawButton(backButton);
    }

}
