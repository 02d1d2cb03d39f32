/*
 * Passes shared services to the screens. The constructor takes the services that exist before
 * rendering starts. The renderer fills in the texture loader, text renderer, dialog, maze,
 * graphics, resource store and button set later through the setters, once the GL surface exists.
 */
package app.core;

import android.content.res.AssetManager;

import app.audio.AudioPlayer;
import app.game.GameState;
import app.game.Settings;
import app.graphics.GlGraphics;
import app.graphics.TextRenderer;
import app.graphics.TextureLoader;
import app.input.InputHandler;
import app.maze.MazeGame;
import app.mazegame.MazeClient;
import app.storage.AssetTextReader;
import app.storage.SaveStore;
import app.ui.Dialog;

/**
 * Holds the services the screens share. The activity hands in the first group; the renderer sets
 * the GL-bound ones once the surface exists.
 */
public class App {

	private final AssetManager assets;
	private final GameState gameState;
	private final Settings playerProfile;
	private final MazeClient server;
	private final InputHandler input;
	private final AssetTextReader zipReader;
	private final SaveStore records;
	private final AudioPlayer audioPlayer;

	/**
	 * These fields stay null until the renderer sets them, so their getters return null when
	 * called before that.
	 */
	private TextureLoader textureLoader;
	private TextRenderer textRenderer;
	private Dialog dialogBox;
	private MazeGame maze;
	private GlGraphics glGraphics;
	/**
	 * glGraphics and resourceStore have setters but no getters, so screens reach them only through
	 * the objects built around them.
	 */
	private ResourceStore resourceStore;
	private ButtonSet buttonSet;

	public App(AssetManager assets, GameState gameState, Settings playerProfile, MazeClient server,
			InputHandler input, AssetTextReader zipReader, SaveStore records, AudioPlayer audioPlayer) {
		this.assets = assets;
		this.gameState = gameState;
		this.playerProfile = playerProfile;
		this.server = server;
		this.input = input;
		this.zipReader = zipReader;
		this.records = records;
		this.audioPlayer = audioPlayer;
	}

	public AssetManager getAssets() {
		return assets;
	}

	public GameState getGameState() {
		return gameState;
	}

	public Settings getPlayerProfile() {
		return playerProfile;
	}

	public MazeClient getServer() {
		return server;
	}

	public InputHandler getInput() {
		return input;
	}

	public AssetTextReader getZipReader() {
		return zipReader;
	}

	public SaveStore getRecords() {
		return records;
	}

	public AudioPlayer getAudioPlayer() {
		return audioPlayer;
	}

	public TextureLoader getTextureLoader() {
		return textureLoader;
	}

	public void setTextureLoader(TextureLoader textureLoader) {
		this.textureLoader = textureLoader;
	}

	public TextRenderer getTextRenderer() {
		return textRenderer;
	}

	public void setTextRenderer(TextRenderer textRenderer) {
		this.textRenderer = textRenderer;
	}

	public Dialog getDialogBox() {
		return dialogBox;
	}

	public void setDialogBox(Dialog dialogBox) {
		this.dialogBox = dialogBox;
	}

	public MazeGame getMaze() {
		return maze;
	}

	public void setMaze(MazeGame maze) {
		this.maze = maze;
	}

	public void setGlGraphics(GlGraphics glGraphics) {
		this.glGraphics = glGraphics;
	}

	public void setResourceStore(ResourceStore resourceStore) {
		this.resourceStore = resourceStore;
	}

	public ButtonSet getButtonSet() {
		return buttonSet;
	}

	public void setButtonSet(ButtonSet buttonSet) {
		this.buttonSet = buttonSet;
	}
}
