/*
 * Presents 5000 levels for the current difficulty as pages of 20 buttons, with each completed
 * level showing its best time. onEnter works out which levels are open from the profile's best
 * times, opens the first one not yet done and jumps to its page; refreshLabels then formats the
 * times for the page in view. update pages with the previous and next buttons, and a hit on a
 * level button stores its index and starts a fade. handleInput finishes the move once the
 * controller is ready: stateCode 3 goes back to level 1, and stateCode 2 starts the chosen level
 * as a non-daily game.
 */
package app.screens;

import app.core.App;
import app.game.Colour;
import app.graphics.SpriteBatch;
import app.input.TouchState;
import app.input.TouchPoint;
import app.ui.Button;
import app.util.ButtonHit;
import javax.microedition.khronos.opengles.GL10;

public class LevelSelectScreen extends GameScreen {

	/**
	 * Formatted best times for the 20 slots of the page in view, indexed by level minus the page's
	 * first level; current only after refreshLabels runs for the current pageIndex.
	 */
	private final String[] levelLabels;
	private final Button[] levelButtons;
	private final Button backButton;
	private final Button previousButton;
	private final Button nextButton;

	/**
	 * Best times by level index after onEnter's pass; 0 means not done.
	 */
	private int[] unlockedLevels;
	private int pageIndex;

	public LevelSelectScreen(App app, SpriteBatch batch,
		float scaleX, float scaleY) {

		super(app, batch, scaleX, scaleY, true);

		levelLabels = new String[20];
		levelButtons = new Button[5000];
		for(int i = 0; i < levelButtons.length; ++i) {
			levelButtons[i] = new Button(
				"gfx/levels_screen/level_button.png", textureLoader);
			// Four columns of 120 and five rows per page: button 27 sits at x 370, y 120, in the
			// second row and fourth column of page 1.
			levelButtons[i].x = (i % 4) * 120 + 10;
			levelButtons[i].y = (i / 4 % 5) * 120;
		}
		backButton = new Button(
			"gfx/levels_screen/back_button.png", app.getTextureLoader());
		backButton.x = 171;
		backButton.y = 650;
		previousButton = new Button(
			"gfx/levels_screen/previous_button.png", app.getTextureLoader());
		previousButton.x = 11;
		previousButton.y = 650;
		nextButton = new Button(
			"gfx/levels_screen/next_button.png", app.getTextureLoader());
		nextButton.x = 331;
		nextButton.y = 650;
	}

	private void handleInput() {
		TouchState touch = gameState.getController();
		touch.update();
		if(touch.isReady()) {
			if(stateCode == 3) {
				gameState.setLevel(1);
			} else if(stateCode == 2) {
				gameState.setDailyGame(false);
				gameState.setLevel(2);
			} else if(stateCode == 0) {
				stateCode = 1;
			}
		}
	}

	private void refreshLabels() {
		int startIndex = pageIndex * 20;
		// The cap keeps the last page, which starts at 4980, inside the arrays.
		int endIndex = Math.min(startIndex + 20, 5000);

		for(int i = startIndex; i < endIndex; ++i) {
			levelLabels[i - startIndex] = playerProfile
				.formatTime(unlockedLevels[i]);
		}	
	}

	@Override
	public void update() {
		if(!gameState.getController().isReady()) {
			handleInput();
			return;
		}

		TouchPoint touch = game.getInput().getTouch();

		if(stateCode == 1) {
			if(gameState.consumeBackPressed() ||
				ButtonHit.hit(backButton, touch.x, touch.y)) {
				stateCode = 3;
				gameState.fadeOut();
			} else if(ButtonHit.hit(previousButton, touch.x,
				touch.y)) {
				--pageIndex;
				previousButton.disabled = pageIndex == 0;
				nextButton.disabled = false;
				refreshLabels();
			} else if(ButtonHit.hit(nextButton, touch.x, touch.y)) {
				++pageIndex;
				previousButton.disabled = false;
				// Next is disabled from page 249 on, the last page, whose 20 slots end at 5000.
				nextButton.disabled = pageIndex * 20 + 20 >= 5000;
				refreshLabels();
			} else {
				// Only the page in view is tested, since every page reuses the same 20 screen
				// positions.
				int startIndex = pageIndex * 20;
				int endIndex = Math.min(startIndex + 20, 5000);
				for(int i = startIndex; i < endIndex; ++i) {
					if(ButtonHit.hit(levelButtons[i], touch.x,
						touch.y)) {
						gameState.setLevelIndex(i);
						stateCode = 2;
						gameState.setRouteRevealed(false);
						gameState.fadeOut();
						break;
					}	
				}
			}
		}
	}

	@Override
	public void draw(GL10 graphics) {

		graphics.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		graphics.glLoadIdentity();		
		graphics.glScalef(scaleX, scaleY, 0.0f);

		spriteBatch.begin();
		spriteBatch.translate(0, 0);

		int startIndex = pageIndex * 20;
		int endIndex = Math.min(startIndex + 20, 5000);

		int lColour = playerProfile.getUiColour();
		for(int i = startIndex; i < endIndex; ++i) {
			if(levelButtons[i].disabled) {
				spriteBatch.setColour(180.0f, 180.0f, 180.0f,
					1.0f);
			} else {
				spriteBatch.setColour(
					Colour.PALETTE[lColour].red,
					Colour.PALETTE[lColour].green,
					Colour.PALETTE[lColour].blue,
					1.0f
				);
			}
			spriteBatch.draw(levelButtons[i].texture,
				levelButtons[i].x, levelButtons[i].y);

			clipRect.x = levelButtons[i].x;
			clipRect.y = levelButtons[i].y;
			clipRect.width = levelButtons[i].width;
			clipRect.height = levelButtons[i].height;
			// Numbers from 1000 on have four digits and use size 30 instead of 40.
			textRenderer.drawText(1, 1, String.valueOf(i + 1),
				i < 999 ? 40 : 30, clipRect,
				1, 1, 0.0f, null);

			// The time goes 35 units under the number, only for open levels with a recorded time,
			// so the newly opened level shows its number alone.
			if(!levelButtons[i].disabled &&
				unlockedLevels[i] != 0) {
				clipRect.y += 35;
				textRenderer.drawText(1, 1,
					levelLabels[i - startIndex],
					30, clipRect, 1, 1, 0.0f, null);
			}
		}

		drawSmallButton(previousButton);
		drawSmallButton(backButton);
		drawSmallButton(nextButton);
	}

	@Override
	public void onEnter() {
		pageIndex = 0;
		// Indexes 0 to 4999 are read and written below, so the returned array must hold at least
		// 5000 entries; the pass below changes values in this array.
		unlockedLevels = playerProfile
			.getBestTimes(gameState.getDifficulty());

		// a level only counts as done when the one before it is done too
		for(int i = 1; i < 5000; ++i) {
			// The pass runs upward, so one gap clears everything after it: times 5, 0, 7, 8 become
			// 5, 0, 0, 0.
			if(unlockedLevels[i] != 0 &&
				unlockedLevels[i - 1] == 0) {
				unlockedLevels[i] = 0;
			}
		}

		// Done levels now form a prefix, so unlockIndex ends as their count: with 45 done it is
		// 45, level 46 opens, and page 2 is shown.
		int unlockIndex = 0;
		for(int i = 0; i < 5000; ++i) {
			if(unlockedLevels[i] != 0) {
				levelButtons[i].disabled = false;
				unlockIndex = i + 1;
			} else {
				levelButtons[i].disabled = true;
			}
		}

		pageIndex = unlockIndex / 20;
		if(unlockIndex < 5000) {
			levelButtons[unlockIndex].disabled = false;
		} else {
			// With all 5000 done, unlockIndex / 20 is 250, one past the last page, so it steps
			// back to 249.
			pageIndex--;
		}

		previousButton.disabled = pageIndex == 0;
		nextButton.disabled = !(pageIndex * 20 + 20 < 5000);
		refreshLabels();
		gameState.fadeIn();
		stateCode = 0;
	}
}
