/*
 * Shows daily-game winners, fetched on a background thread, with a throbber while waiting, a
 * message on failure and a scrollable, animated list on success. onEnter resets the scroll and
 * calls fetchHighscores, which sets fetching and highscoresLoaded before its thread starts and
 * clears fetching when the thread ends. update and draw read entries only once fetching is false
 * and highscoresLoaded is still true. update turns vertical drags into a decaying scroll clamped
 * to the list, ticks each entry's Oscillator and leaves through back, while handleInput runs until
 * the controller is ready and finishes the entry or exit.
 */
package app.screens;

import app.core.App;
import app.game.Colour;
import app.game.Oscillator;
import app.graphics.SpriteBatch;
import app.graphics.TextBox;
import app.graphics.Texture;
import app.input.TouchState;
import app.input.TouchPoint;
import app.maze.GridPoint;
import app.ui.Button;
import app.ui.Vector2;
import app.util.ButtonHit;
import javax.microedition.khronos.opengles.GL10;

public class HighscoreScreen extends GameScreen {

	/**
	 * Eight frames cycled while fetching; update moves to the next one every fifth call.
	 */
	private final Texture[] throbberTextures;
	private final Button backButton;

	/**
	 * Built in device pixels by applying the scale factors to 480x800 layout values, unlike
	 * clipRect, which is in layout units. It is passed as the last drawText argument for the row
	 * columns: left for date and time, middle for the name.
	 */
	private final TextBox leftColumnRect;
	private final TextBox middleColumnRect;

	private int screenState;

	private int throbberFrame;
	private int throbberTimer;

	/**
	 * Written by the fetch thread and read only after fetching turns false with highscoresLoaded
	 * still true.
	 */
	private Oscillator[] entries;

	/**
	 * Zero or negative: 0 shows the first row at the top, and minScroll brings row n-10 into the
	 * first row's place.
	 */
	private float scrollOffset;
	private int minScroll;

	/**
	 * Pointer y from the previous update, or -500 if no finger was down then.
	 */
	private int lastPointerY;
	private float scrollVelocity;

	/** Volatile, so the loader's entries, minScroll and highscoresLoaded are seen once it is false. */
	private volatile boolean fetching;
	private boolean highscoresLoaded;

	public HighscoreScreen(App app, SpriteBatch batch,
		float scaleX, float scaleY) {

		super(app, batch, scaleX, scaleY, true);

		throbberTextures = new Texture[8];
		for(int i = 0; i < throbberTextures.length; ++i) {
			throbberTextures[i] = textureLoader.load(
			"gfx/highscore_screen/large_progress_throbber0" + i +
				".png", true);
		}

		backButton = new Button(
			"gfx/levels_screen/back_button.png", app.getTextureLoader());
		backButton.x = 171;
		backButton.y = 700;

		leftColumnRect = new TextBox();
		leftColumnRect.x = 0;
		leftColumnRect.y = (int)(120 * scaleY);
		leftColumnRect.width = (int)(480 * scaleX);
		leftColumnRect.height = (int)(550 * scaleY);

		middleColumnRect = new TextBox();
		middleColumnRect.x = (int)(100 * scaleX);
		middleColumnRect.y = (int)(120 * scaleY);
		middleColumnRect.width = (int)(250 * scaleX);
		middleColumnRect.height = (int)(550 * scaleY);
	}

	private void handleInput() {
		TouchState touch = gameState.getController();
		touch.update();
		if(touch.isReady()) {
			if(screenState == 2) {
				gameState.setLevel(1);
			}  else if(screenState == 0) {
				screenState = 1;
			}
		}
	}

	private void fetchHighscores() {
		// Both flags are set before the thread starts, so draw shows the throbber at once, and
		// highscoresLoaded stays true unless the fetch throws.
		fetching = true;
		highscoresLoaded = true;
		new Thread() {
			@Override
			public void run() {
				try {
					entries = game.getServer()
						.fetchHighscores();

					// Each row past the first ten adds 50 units of scroll, so 25 entries give
					// minScroll -750 and ten or fewer give 0. A null result would throw here and
					// land in the catch.
					int sRange = entries.length - 10;
		
					int maxStart = sRange < 0 ? 0 : sRange;

					minScroll = maxStart * -50;
				} catch(final Exception error) {
					error.printStackTrace();
					highscoresLoaded = false;
				} finally {
					fetching = false;
				}
			}
		}.start();
	}

	@Override
	public void update() {
		if(!gameState.getController().isReady()) {
			handleInput();
			return;
		}

		TouchPoint touch = game.getInput().getTouch();
		Vector2 point = new Vector2(touch.x, touch.y);

		if(!fetching) {
			if(highscoresLoaded) {
				// scrolling keeps its speed after release and slows down each frame
				scrollVelocity *= 0.95;

				// With a 20-unit flick the speed drops below 0.05 after about 117 updates, having
				// moved roughly 380 units more.
				if(Math.abs(scrollVelocity) < 0.05) {
					scrollVelocity = 0.0f;
				}

				scrollOffset += scrollVelocity;

				if(scrollOffset < minScroll) {
					scrollOffset = minScroll;
					scrollVelocity = 0.0f;
				} else if(scrollOffset > 0) {
					scrollOffset = 0.0f;
					scrollVelocity = 0.0f;
				}

				// A screenY of -500 means no touch. While a finger is down, velocity becomes this
				// update's drag distance and is applied on the next update after the decay, so a
				// 20-unit drag then moves 19; after an untouched update, the first touched one
				// only records the pointer.
				if(touch.screenY == -500) {
					lastPointerY = touch.screenY;
				} else {
					scrollVelocity = 0.0f;
					if(lastPointerY == -500) {
						lastPointerY = touch.screenY;
					}
					if(Math.abs(lastPointerY - touch.screenY)
						!= 0) {
						scrollVelocity = touch.screenY -
							lastPointerY;
					}
					lastPointerY = touch.screenY;
				}

				// Each Oscillator is started once, when its step is 0, with 100, the width of its
				// label at size 30, and 250; after that it ticks, and draw uses its value as the
				// name's x.
				for(Oscillator d : entries) {
					if(d.step == 0) {
						d.start(100,
							textRenderer.textWidth(1,
							d.label, 30),
							250);
					} else {
						d.tick();
					}
				}	
			}

			if(gameState.consumeBackPressed() ||
				ButtonHit.hit(backButton, point.x, point.y)) {
				gameState.fadeOut();
				screenState = 2;
			}
		} else if(--throbberTimer < 0) {
			if(++throbberFrame >= throbberTextures.length) {
				throbberFrame = 0;
			}
			throbberTimer = 4;
		}

		// Reached while the fetch is still running too, so back leaves before results arrive.
		if(gameState.consumeBackPressed() ||
			ButtonHit.hit(backButton, point.x, point.y)) {
			screenState = 2;
			gameState.fadeOut();
		}

		// The background maze keeps moving on every update that gets past the controller check.
		maze.update();
	}

	@Override
	public void draw(GL10 graphics) {

		graphics.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		graphics.glLoadIdentity();		
		graphics.glScalef(scaleX, scaleY, 0.0f);

		spriteBatch.begin();
		spriteBatch.translate(0, 0);

		drawMaze();

		int xOffset = maze.getOffsetX();
		int yOffset = maze.getOffsetY();
		int cellSize = maze.getTileSize();

		GridPoint point = maze.getPlayerPosition();

		int mazeColour = playerProfile.getMazeColour();
		spriteBatch.setColour(
			Colour.PALETTE[mazeColour].red,
			Colour.PALETTE[mazeColour].green,
			Colour.PALETTE[mazeColour].blue,
			1.0f
		);
		// The sprite follows the maze's style index and is tinted with the maze colour.
		spriteBatch.draw(
			playerSprites[maze.getStyleIndex()],
			xOffset + point.x * cellSize,
			yOffset + point.y * cellSize
		);

		if(fetching) {
			clipRect.x = 0;
			clipRect.y = 0;
			clipRect.width = 480;
			clipRect.height = 800;
			textRenderer.drawText(1, 1,
				"RETRIEVING\nHIGHSCORES...", 30,
				clipRect, 1, 1, 0.0f, null);
			spriteBatch.draw(throbberTextures[throbberFrame],
				205, 465);
		} else if(!highscoresLoaded) {
			clipRect.x = 0;
			clipRect.y = 0;
			clipRect.width = 480;
			clipRect.height = 800;
			textRenderer.drawText(1, 1,
				"FAILED TO\nRETRIEVE HIGHSCORES", 30,
				clipRect, 1, 1, 0.0f, null);
			drawSmallButton(backButton);
		} else {
			clipRect.x = 5;
			clipRect.y = 15;
			clipRect.width = 480;
			clipRect.height = 50;
			textRenderer.drawText(1, 1,
				audioPlayer.getText("DAILY GAME WINNERS"),
				30, clipRect, 1, 1, 0.0f, null);

			clipRect.x = 5;
			clipRect.y = 75;
			clipRect.width = 100;
			clipRect.height = 50;
			textRenderer.drawText(1, 1, audioPlayer.
				getText("DATE"), 30, clipRect, 1, 1, 0.0f,
				null);

			clipRect.x = 100;
			clipRect.width = 250;
			textRenderer.drawText(1, 1, audioPlayer.
				getText("NAME"), 30, clipRect, 1, 1, 0.0f,
				null);

			clipRect.x = 380;
			clipRect.width = 100;
			textRenderer.drawText(1, 1, audioPlayer.
				getText("TIME"), 30, clipRect, 1, 1, 0.0f,
				null);

			// Rows start under the header at 125 plus the scroll offset, and the compound
			// assignment casts the float sum back to int. With an offset of -750 the first row is
			// at -625, and row 13 is the first one drawn.
			clipRect.y += clipRect.height + scrollOffset;
			for(final Oscillator d : entries) {
				// Rows outside 0 to 799 are skipped but still advance y by 50, so the rows after
				// them stay in place.
				if(clipRect.y >= 0 && clipRect.y < 800) {
					clipRect.x = 5;
					clipRect.width = 50;
					clipRect.height = 50;
					textRenderer.drawText(1, 1, d.startText,
						30, clipRect, 0, 1, 0.0f,
						leftColumnRect);

					clipRect.x = d.value;
					clipRect.width = 250;
					textRenderer.drawText(1, 1, d.label,
						30, clipRect, 0, 1, 0.0f,
						middleColumnRect);

					clipRect.x = 380;
					clipRect.width = 100;
					textRenderer.drawText(1, 1, d.endText,
						30, clipRect, 2, 1, 0.0f,
						leftColumnRect);
				}
				clipRect.y += clipRect.height;
			}

			drawSmallButton(backButton);
		}
	}

	@Override
	public void onEnter() {
		gameState.fadeIn();
		screenState = 0;
		scrollOffset = 0;

		// A new fetch starts on every entry, and the list is hidden until it ends.
		fetchHighscores();
	}
}
