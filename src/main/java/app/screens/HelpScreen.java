/*
 * Walks the player through a fixed sequence of help pages, then shows a looping credits roll drawn
 * over a demo maze. onEnter resets the page counter and loads the maze, the constructor wraps
 * every help string once, and draw chooses what to render from stage. update only advances pages
 * while stateCode is 1: any update with a touch or a back press moves to the next stage, and
 * leaving the credits page starts a fade and sets stateCode 2. While stateCode is 0 or 2,
 * handleInput polls the controller, first to enable paging and later to turn sound on and change
 * level.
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
import javax.microedition.khronos.opengles.GL10;

public class HelpScreen extends GameScreen {

	// 0 = intro, 1 = directional pad, 2 = swipe, 3 = further tips, 4 and up = credits

	private int stage;
	private final Texture padTexture;
	private final Texture arrowsTexture;
	private final Texture fingerTexture;
	private final Texture fingerMotionTexture;
	private final Texture playerMotionTexture;

	/**
	 * Only drawn, on the tips page; this screen never hit-tests it.
	 */
	private final Button routeButton;
	/**
	 * Top of the credits roll in layout units; draw lowers it by one per frame from 800, the
	 * bottom of the 800-high layout, and resets it once the last line has passed.
	 */
	private int scrollY;

	/**
	 * helpLines[i] is the wrapped form of HELP_TEXT[i], so the indexes match: 0 to 7 feed pages 0
	 * to 3, and 8 onward form the credits.
	 */
	private final String[] helpLines;

	/**
	 * Entries are read by position, so inserting or removing one shifts the text on every page;
	 * empty strings become blank 40-unit rows in the credits.
	 */
	private final static String[] HELP_TEXT = new String[] {
		"THE OBJECTIVE OF THE GAME IS TO NAVIGATE " +
			"THE MAZE TO REACH THE EXIT.",
		"(TAP TO CONTINUE)",
		"YOU CAN MOVE AROUND THE MAZE " +
			"BY TAPPING ON THE DIRECTIONAL PAD.",
		"ALTERNATIVELY, YOU CAN SWIPE ON THE MAZE " +
			"ITSELF TO MOVE.",
		"THERE ARE 3 DIFFICULTY LEVELS, " +
			"MAKING THE MAZES MORE COMPLEX.",
		"IF YOU GET STUCK, YOU CAN VIEW THE ROUTE " +
			"TO THE EXIT BY TAPPING PAUSE AND " +
			"THEN SHOW ROUTE.",
		"YOU CAN ALSO TAKE PART IN A DAILY MAZE. " +
			"COMPETE AGAINST OTHER PLAYERS TO " +
			"SEE WHO CAN FINISH THE MAZE FASTEST.",
		"YOU CAN CUSTOMISE THE COLOUR OF THE PLAYER, " +
			"EXIT, MAZE AND THE USER INTERFACE " +
			"BY TAPPING ON THEME ON THE OPTIONS SCREEN.",
		"MUSIC FROM OPENGAMEART",
		"HTTPS://OPENGAMEART.ORG",
		"",
		"PUZZLE TUNE 1",
		"TUNEFORGE",
		"CC-BY 3.0",
		"",
		"CONTEMPLATION",
		"QUIETKEYS",
		"CC-BY 3.0",
		"",
		"CONTEMPLATION II",
		"QUIETKEYS",
		"CC-BY 3.0",
		"",
		"BUBBLES",
		"WAVEPILOT",
		"CC-BY 3.0",
		"",
		"CRYSTAL CAVE (SONG18)",
		"LOOPWRIGHT",
		"CC-BY 3.0",
		"",
		"CUDDLE PUZZLE (MUSIC)",
		"CHIPSMITH",
		"CC-BY-SA 3.0",
	}; 

	public HelpScreen(App app, SpriteBatch batch,
		float scaleX, float scaleY) {

		super(app, batch, scaleX, scaleY, true);

		padTexture = textureLoader.load(
			"gfx/maze_screen/directional_pad.png", true);
		arrowsTexture = textureLoader.load(
			"gfx/maze_screen/directional_arrows.png", true);
		fingerTexture = textureLoader.load(
			"gfx/help_screen/finger.png", true);
		fingerMotionTexture = textureLoader.load(
			"gfx/help_screen/finger_motion.png", true);
		playerMotionTexture = textureLoader.load(
			"gfx/help_screen/player_motion.png", true);

		helpLines = new String[HELP_TEXT.length];
		// Each entry goes through audioPlayer.getText and is wrapped against a 460 by 800 box at
		// size 30, keeping only the first element of the result; the box is reset on every pass so
		// each entry gets the same bounds.
		for(int i = 0; i < HELP_TEXT.length; ++i) {
			clipRect.x = 0;
			clipRect.y = 0;
			clipRect.width = 460;
			clipRect.height = 800;
			helpLines[i] = textRenderer
				.wrap(0, audioPlayer.getText(HELP_TEXT[i]),
				30, clipRect)[0];
		}

		routeButton = new Button(
			"gfx/maze_screen/route_button.png", textureLoader);
		routeButton.x = 135;
		routeButton.y = 271;
	}

	/**
	 * With stateCode 0 it unlocks paging once the controller reports ready; with stateCode 2, set
	 * after the last page, it turns sound on and moves to level 1.
	 */
	private void handleInput() {
		TouchState touch = gameState.getController();
		touch.update();
		if(touch.isReady()) {
			if(stateCode == 2) {
				gameState.setSoundOn(true);
				gameState.setLevel(1);
			} else if(stateCode == 0) {
				stateCode = 1;
			}
		}
	}

	@Override
	public void update() {
		if(stateCode != 1) {
			handleInput();
			return;
		}
		TouchPoint touch = game.getInput().getTouch();

		// The point -500,-500 means no touch. Back is tested first, so a pending back press is
		// consumed even when no finger is down, and either input advances one page.
		if(!gameState.consumeBackPressed() &&
			touch.x == -500 && touch.y == -500) return;

		// Stage 4 is the credits page, so the advance from 4 to 5 starts the fade, and draw keeps
		// rendering 5 as credits through its default case while the fade runs.
		if(++stage >= 5) {
			gameState.fadeOut();
			stateCode = 2;
		}
	}

	@Override
	public void draw(GL10 graphics) {

		graphics.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		graphics.glLoadIdentity();		
		graphics.glScalef(scaleX, scaleY, 0.0f);

		spriteBatch.begin();
		spriteBatch.translate(0, 0);

		// Locals declared in case 0 share the switch's single scope, so later cases reassign
		// xOffset, pp, ep and the colours rather than redeclaring them, and each case must assign
		// them before reading.
		switch(stage) {
		case 0:
			drawMaze();
			
			int xOffset = maze.getOffsetX();
			int yOffset = maze.getOffsetY();
			int cellSize = maze.getTileSize();

			GridPoint pp = maze.getPlayerPosition();
			GridPoint ep = maze.getGoal();

			int mazeColour = playerProfile.getMazeColour();
			spriteBatch.setColour(
				Colour.PALETTE[mazeColour].red,
				Colour.PALETTE[mazeColour].green,
				Colour.PALETTE[mazeColour].blue,
				1.0f
			);
			// A grid cell maps to pixels as offset plus cell times tile size, e.g. offset 20,
			// column 3 and tile 40 give x 140. This sprite is tinted with the maze colour at the
			// player's cell; the next one is tinted with the player colour at the goal.
			spriteBatch.draw(
				playerSprites[0],
				xOffset + pp.x * cellSize,
				yOffset + pp.y * cellSize
			);

			int playerColour = playerProfile.getPlayerColour();
			spriteBatch.setColour(
				Colour.PALETTE[playerColour].red,
				Colour.PALETTE[playerColour].green,
				Colour.PALETTE[playerColour].blue,
				1.0f
			);
			spriteBatch.draw(
				playerSprites[0],
				xOffset + ep.x * cellSize,
				yOffset + ep.y * cellSize
			);

			clipRect.x = 10;
			clipRect.y = 10;
			clipRect.width = 470;
			clipRect.height = 800;
			textRenderer.drawText(0, 1, helpLines[0], 30,
				clipRect, 0, 0, 0.0f, null);

			clipRect.y = 680;	
			// The second line, the prompt to tap, sits near the bottom at y 680 and uses different
			// alignment arguments from the heading.
			textRenderer.drawText(0, 1, helpLines[1], 30,
				clipRect, 1, 0, 0.0f, null);

			break;
		case 1:
			int pColour = playerProfile.getUiColour();
			spriteBatch.setColour(
				Colour.PALETTE[pColour].red,
				Colour.PALETTE[pColour].green,
				Colour.PALETTE[pColour].blue,
				1.0f
			);

			spriteBatch.draw(padTexture, 50, 150);
			spriteBatch.draw(arrowsTexture, 50, 150);
			spriteBatch.draw(fingerTexture, 55, 210);

			// Right-hand pads end 50 units from the right edge of the 480-wide layout, measured
			// with the texture height; a pad 150 high gives x 280. The finger sits at a different
			// offset on each of the four pads.
			xOffset = 480 - padTexture.height - 50;
			spriteBatch.setColour(
				Colour.PALETTE[pColour].red,
				Colour.PALETTE[pColour].green,
				Colour.PALETTE[pColour].blue,
				1.0f
			);

			spriteBatch.draw(padTexture, xOffset, 150);
			spriteBatch.draw(arrowsTexture, xOffset, 150);
			spriteBatch.draw(fingerTexture, xOffset + 94, 210);

			spriteBatch.setColour(
				Colour.PALETTE[pColour].red,
				Colour.PALETTE[pColour].green,
				Colour.PALETTE[pColour].blue,
				1.0f
			);

			spriteBatch.draw(padTexture, 50, 450);
			spriteBatch.draw(arrowsTexture, 50, 450);
			spriteBatch.draw(fingerTexture, 99, 467);

			xOffset = 480 - padTexture.height - 50;
			spriteBatch.setColour(
				Colour.PALETTE[pColour].red,
				Colour.PALETTE[pColour].green,
				Colour.PALETTE[pColour].blue,
				1.0f
			);

			spriteBatch.draw(padTexture, xOffset, 450);
			spriteBatch.draw(arrowsTexture, xOffset, 450);
			spriteBatch.draw(fingerTexture, xOffset + 49, 561);

			clipRect.x = 10;
			clipRect.y = 10;
			clipRect.width = 470;
			clipRect.height = 800;
			textRenderer.drawText(0, 1, helpLines[2], 30,
				clipRect, 0, 0, 0.0f, null);

			break;
		case 2:
			drawMaze();

			xOffset = maze.getOffsetX();
			yOffset = maze.getOffsetY();
			cellSize = maze.getTileSize();

			pp = maze.getPlayerPosition();
			ep = maze.getGoal();

			mazeColour = playerProfile.getMazeColour();
			spriteBatch.setColour(
				Colour.PALETTE[mazeColour].red,
				Colour.PALETTE[mazeColour].green,
				Colour.PALETTE[mazeColour].blue,
				1.0f
			);
			spriteBatch.draw(
				playerSprites[0],
				xOffset + pp.x * cellSize,
				yOffset + pp.y * cellSize
			);

			playerColour = playerProfile.getPlayerColour();
			spriteBatch.setColour(
				Colour.PALETTE[playerColour].red,
				Colour.PALETTE[playerColour].green,
				Colour.PALETTE[playerColour].blue,
				1.0f
			);
			// On this page the goal cell gets the motion sprite instead of the plain player
			// sprite.
			spriteBatch.draw(
				playerMotionTexture,
				xOffset + ep.x * cellSize,
				yOffset + ep.y * cellSize
			);

			clipRect.x = 10;
			clipRect.y = 10;
			clipRect.width = 470;
			clipRect.height = 800;
			textRenderer.drawText(0, 1, helpLines[3], 30,
				clipRect, 0, 0, 0.0f, null);

			spriteBatch.draw(fingerMotionTexture, 219, 367);

			break;
		case 3:
			clipRect.x = 10;
			clipRect.y = 10;
			clipRect.width = 470;
			clipRect.height = 800;
			textRenderer.drawText(0, 1, helpLines[4], 30,
				clipRect, 0, 0, 0.0f, null);

			clipRect.y = 110;
			textRenderer.drawText(0, 1, helpLines[5], 30,
				clipRect, 0, 0, 0.0f, null);	

			clipRect.y = 390;
			textRenderer.drawText(0, 1, helpLines[6], 30,
				clipRect, 0, 0, 0.0f, null);	
			clipRect.y = 550;
			textRenderer.drawText(0, 1, helpLines[7], 30,
				clipRect, 0, 0, 0.0f, null);	

			// Sits between the route tip and the daily-game tip.
			drawButton(routeButton);

			break;
		default:
			clipRect.x = 10;
			// Pre-decrementing moves the roll up one unit per drawn frame, so scroll speed follows
			// the frame rate; each credit line takes a 40-high row below the previous one.
			clipRect.y = --scrollY;
			clipRect.width = 470;
			clipRect.height = 40;
			for(int i = 8; i < helpLines.length; ++i) {
				textRenderer.drawText(0, 1, helpLines[i], 30,
					clipRect, 1, 1, 0.0f, null);
				clipRect.y += clipRect.height;
			}

			// After the loop clipRect.y is the bottom of the last row. The 26 credit rows take
			// 1040 units, so the reset comes when scrollY reaches -1141, about 1940 frames after
			// starting from 800, and the roll re-enters from the bottom.
			if(clipRect.y < -100) {
				scrollY = 800;
			}

			break;
		}
	}

	@Override
	public void onEnter() {
		gameState.fadeIn();
		stateCode = 0;
		stage = 0;
		scrollY = 800;
		// Fixes the demo maze to style 1 and loads its data with index 4 before any frame is
		// drawn; the maze pages, stages 0 and 2, draw from this maze.
		maze.setStyleIndex(1);
		try {
			String levelData = loadLevelData(
				maze.getStyleIndex(), 4);
			maze.setLevelData(levelData);
		} catch(Exception error) {
			// Wrapped because onEnter declares no checked exception, so a load failure reaches the
			// caller unchecked.
			throw new RuntimeException(error);
		}
	}
}
