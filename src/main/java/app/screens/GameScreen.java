package app.screens;

import java.text.NumberFormat;

import javax.microedition.khronos.opengles.GL10;

import app.audio.AudioPlayer;
import app.core.App;
import app.error.StoreException;
import app.game.Colour;
import app.game.GameState;
import app.game.Settings;
import app.graphics.ShapeRenderer;
import app.graphics.SpriteBatch;
import app.graphics.TextBox;
import app.graphics.TextRenderer;
import app.graphics.TextureLoader;
import app.graphics.Texture;
import app.input.TouchState;
import app.maze.MazeGame;
import app.ui.Button;
import app.ui.Dialog;

/**
 * Base class for all game & menu screens, providing shared rendering
 * utilities, asset references, and the draw frame pipeline.
 */
public abstract class GameScreen {
	/** Update the screen state for one logic frame. */
	abstract public void update();
	
	/**
	 * Render the screen contents for this frame.
	 * 
	 * @param gl the OpenGL graphics context
	 */
	abstract public void draw(GL10 gl);
	
	/** Called when the screen becomes the active screen. */
	abstract public void onEnter();
	
	/** Reference to the parent application and its managers. */
	protected App game;
	/** Shared game state tracking the current level and session data. */
	protected GameState gameState;
	/** The player's settings. */
	protected Settings playerProfile;

	/** Horizontal scaling factor. */
	protected final float scaleX;
	/** Vertical scaling factor. */
	protected final float scaleY;

	/** Text rendering engine. */
	protected TextRenderer textRenderer;
	/** Dialog overlay box for prompts and messages. */
	protected Dialog dialogBox;
	/** Reusable drawing bounds box to avoid allocations. */
	protected TextBox clipRect;
	/** Asset loading manager. */
	protected TextureLoader textureLoader;
	/** GPU sprite batching pipeline. */
	protected SpriteBatch spriteBatch;
	protected AudioPlayer audioPlayer;
	/** Number format with at most one fraction digit. */
	protected NumberFormat numberFormat;

	// -- Shared Textures --
	private Texture buttonTexture;
	private Texture smallButtonTexture;
	private Texture tinyButtonTexture;
	private Texture[][] mazeTiles;
	/** Animation frames for the throbber spinner. */
	protected Texture[] throbberFrames;
	/** Player sprite for each maze style. */
	protected Texture[] playerSprites;

	private int throbberDelay;
	private int throbberIndex;

	// -- Screen Context --
	protected int stateCode;
	/** The shared maze. */
	protected MazeGame maze;
	/** Shared frame rate counter value. */
	public long framesPerSecond;

	/**
	 * Pass needsResources as false only for a screen that never draws. Otherwise textureLoader,
	 * textRenderer, dialogBox, audioPlayer, maze and every shared texture stay null, and drawFrame
	 * and all the draw helpers dereference them.
	 */
	public GameScreen(App game, SpriteBatch batch, float scaleX, float scaleY, boolean needsResources) {
		this.game = game;
		this.gameState = game.getGameState();
		this.playerProfile = game.getPlayerProfile();
		this.spriteBatch = batch;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.clipRect = new TextBox();

		if (needsResources) {
			this.textureLoader = game.getTextureLoader();
			this.throbberFrames = new Texture[8];
			for (int c = 0; c < throbberFrames.length; ++c) {
				// Frame files run from progress_throbber00 to progress_throbber07. The suffix is
				// built from a single digit, so more than ten frames would need a different name
				// pattern.
				this.throbberFrames[c] = textureLoader.load("gfx/ui/progress_throbber0" + c + ".png", true);
			}
			
			this.textRenderer = game.getTextRenderer();
			// Uses the device's default locale, so the decimal separator follows the device.
			this.numberFormat = NumberFormat.getInstance();
			this.numberFormat.setMaximumFractionDigits(1);
			this.audioPlayer = game.getAudioPlayer();
			this.dialogBox = game.getDialogBox();
			
			// Shared UI Textures
			this.buttonTexture = this.textureLoader.load("gfx/ui/button.png", true);
			this.smallButtonTexture = this.textureLoader.load("gfx/ui/small_button.png", true);
			this.tinyButtonTexture = this.textureLoader.load("gfx/ui/tiny_button.png", true);
			
			// Maze Tiles (4 styles x 15 tile types)
			this.mazeTiles = new Texture[4][];
			for (int differences = 0; differences < mazeTiles.length; ++differences) {
				mazeTiles[differences] = new Texture[15];
				for (int c = 0; c < mazeTiles[differences].length; ++c) {
					mazeTiles[differences][c] = this.textureLoader.load("gfx/maze_screen/" + differences + "/" + (c + 1) + ".png", true);
				}
			}

			// Player Sprites (1 texture per style)
			this.playerSprites = new Texture[4];
			for (int differences = 0; differences < playerSprites.length; ++differences) {
				playerSprites[differences] = this.textureLoader.load("gfx/maze_screen/" + differences + "/player.png", true);
			}

			this.maze = game.getMaze();
		}
	}

	/** Helper to render a standard button with shared background and custom texture. */
	protected void drawButton(Button button) {
		Colour colour = Colour.PALETTE[playerProfile.getUiColour()];
		if (!button.disabled) {
			spriteBatch.setColour(colour.red, colour.green, colour.blue, 1f);
		}
		// The tint set here also applies to the button's own texture drawn over the background.
		spriteBatch.draw(buttonTexture, button.x, button.y);
		spriteBatch.draw(button.texture, button.x, button.y);
	}

	/** Helper to render a button background at specific coordinates. */
	protected void drawButtonAt(int x, int y) {
		Colour colour = Colour.PALETTE[playerProfile.getUiColour()];
		spriteBatch.setColour(colour.red, colour.green, colour.blue, 1f);
		spriteBatch.draw(buttonTexture, x, y);
	}

	/** Helper to render the tiled maze grid using shared textures. */
	protected void drawMaze() {
		int offsetX = maze.getOffsetX();
		int offsetY = maze.getOffsetY();
		int tileSize = maze.getTileSize();
		int[][] grid = maze.getGrid();

		for (int row = 0; row < grid.length; ++row) {
			for (int col = 0; col < grid.length; ++col) {
				// A grid value of 0 means an empty cell. A value v draws tile slot v-1, so values
				// above 15 would run past the tile array.
				int type = grid[row][col] - 1;
				if (type >= 0) {
					Colour colour = Colour.PALETTE[playerProfile.getMazeColour()];
					spriteBatch.setColour(colour.red, colour.green, colour.blue, 1f);
					spriteBatch.draw(mazeTiles[maze.getStyleIndex()][type], col * tileSize + offsetX, row * tileSize + offsetY);
				}
			}
		}
	}

	/** Helper to render a small button background with shared texture. */
	protected void drawSmallButton(Button button) {
		Colour colour = Colour.PALETTE[playerProfile.getUiColour()];
		if (!button.disabled) {
			spriteBatch.setColour(colour.red, colour.green, colour.blue, 1f);
		}
		spriteBatch.draw(this.smallButtonTexture, button.x, button.y);
		spriteBatch.draw(button.texture, button.x, button.y);
	}

	/** Renders transition overlays, popups, and loading spinners to complete the frame. */
	protected void drawFrame(GL10 gl) {
		// Queued text is flushed first so the fade, the dialog dimming and the throbber all draw
		// over it.
		textRenderer.flush();
		
		TouchState touch = gameState.getController();
		// While the controller is not ready, a full-screen 480x800 quad in its colour and alpha
		// covers the frame.
		if (!touch.isReady()) {
			ShapeRenderer.fillRect(0, 0, 480, 800, touch.red, touch.green, touch.blue, touch.alpha, spriteBatch);
		}

		if (dialogBox.visible) {
			// Black at 0.75 alpha leaves a quarter of the scene visible behind the dialog.
			ShapeRenderer.fillRect(0, 0, 480, 800, 0f, 0f, 0f, 0.75f, spriteBatch);
			dialogBox.draw(spriteBatch);
		}
		
		if (game.getServer().isBusy()) {
			// throbberDelay counts down from 4 to -1, so each frame stays up for five calls and
			// the eight frames loop every 40 calls. Starting from 0, the first busy call advances
			// the frame at once.
			if (--throbberDelay < 0) {
				if (++throbberIndex >= throbberFrames.length) {
					throbberIndex = 0;
				}
				throbberDelay = 4;
			}

			spriteBatch.draw(throbberFrames[throbberIndex], 5, 14);
		}
		textRenderer.flush();

		// Closes the batch opened by the screen's draw. Texture and blending are disabled so the
		// next frame starts without them.
		spriteBatch.end();
		spriteBatch.endFrame();
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
	}

	/** Helper to render a tiny button background with shared texture. */
	protected void drawTinyButton(Button button) {
		Colour colour = Colour.PALETTE[playerProfile.getUiColour()];
		if (!button.disabled) {
			spriteBatch.setColour(colour.red, colour.green, colour.blue, 1f);
		}
		spriteBatch.draw(tinyButtonTexture, button.x, button.y);
		spriteBatch.draw(button.texture, button.x, button.y);
	}

	/** Helper to read a level data string from internal zip files. */
	protected String loadLevelData(int expertise, int index) throws StoreException {
		// expertise 1 reads normal.zip, 2 reads hard.zip, and any other value reads very_hard.zip.
		// Index 7 reads entry "7.dat", trimmed of surrounding whitespace.
		switch (expertise) {
		case 1: return game.getZipReader().readZipEntry("data/levels/normal.zip", index + ".dat").trim();
		case 2: return game.getZipReader().readZipEntry("data/levels/hard.zip", index + ".dat").trim();
		default: return game.getZipReader().readZipEntry("data/levels/very_hard.zip", index + ".dat").trim();
		}
	}
}
