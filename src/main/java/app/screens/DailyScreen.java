/*
 * Runs the daily challenge screen. Entering it starts a background fetch of the current game
 * record, and update polls each frame for the result. Once it arrives, update builds the winner
 * and time-remaining text, which draw shows over the shared maze and player sprite. While a fade
 * runs, taps are ignored and handleBack waits for the fade to end, then acts on state. Only the
 * loader thread writes dailyData during a fetch, and the render thread reads it only after
 * loadDone turns true.
 */
package app.screens;

import java.text.MessageFormat;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

import app.activity.GameActivity;
import app.core.App;
import app.game.Colour;
import app.game.ScoreRecord;
import app.graphics.SpriteBatch;
import app.input.TouchState;
import app.input.TouchPoint;
import app.maze.GridPoint;
import app.mazegame.NetworkException;
import app.ui.Button;
import app.util.ButtonHit;

/** Screen for showing and playing the current daily challenge. */
public class DailyScreen extends GameScreen {
	private final String noScoresText, failedText, retrievingText;
	private final Button backButton, refreshButton, playButton;
	/**
	 * state is 0 right after onEnter, 1 once the fade-in ends or sign-in fails, 2 when a game
	 * starts, 3 when leaving by back, and 4 while a sign-in dialog waits; refreshCountdown counts
	 * calls until the time text is rebuilt.
	 */
	private int state, refreshCountdown;
	/**
	 * loadDone is written by the loader thread, and dailyData is read for display only after
	 * loadDone is true. loadDone is volatile, so the loader's dailyData is seen once it is.
	 */
	private volatile boolean loading, loadDone;
	private ScoreRecord dailyData;
	private String timeRemainingText;
	private String winnerText;

	public DailyScreen(App game, SpriteBatch batch, float scaleX, float scaleY) {
		super(game, batch, scaleX, scaleY, true);
		
		this.backButton = new Button("gfx/levels_screen/back_button.png", game.getTextureLoader());
		backButton.x = 5;
		backButton.y = 710;

		this.refreshButton = new Button("gfx/daily_screen/refresh_button.png", game.getTextureLoader());
		refreshButton.x = 165;
		refreshButton.y = 710;

		this.playButton = new Button("gfx/daily_screen/play_button.png", game.getTextureLoader());
		playButton.x = 325;
		playButton.y = 710;

		this.noScoresText = audioPlayer.getText("NO SCORES TODAY");
		this.failedText = audioPlayer.getText("FAILED TO RETRIEVE\nGAME DATA");
		this.retrievingText = audioPlayer.getText("RETRIEVING GAME DATA");
	}
	
	/**
	 * Called from update only while a fade is in progress. Once the controller reports ready,
	 * state 3 goes to level 1, state 2 to level 2, and state 0 becomes 1, so each level change
	 * waits for the fade-out started by back or startGame.
	 */
	private void handleBack() {
		TouchState touch = gameState.getController();
		touch.update();
		if (touch.isReady()) {
			if (state == 3) {
				gameState.setLevel(1);
			} else if (state == 2) {
				gameState.setLevel(2);
			} else if (state == 0) {
				state = 1;
			}
		}
	}
	
	/**
	 * Buttons, flags and dailyData are reset on this thread before the loader starts, so update
	 * sees loading and draw shows the retrieving text. A NetworkException leaves dailyData null,
	 * which draw shows as the failed text, and finally sets loadDone even if the fetch throws
	 * something else.
	 */
	private void startLoading() {
		playButton.disabled = true;
		backButton.disabled = true;
		refreshButton.disabled = true;
		loading = true;
		loadDone = false;
		dailyData = null;
		
		Thread loadThread = new Thread() {
			public void run() {
				try {
					dailyData = game.getServer().fetchCurrentGame();
				} catch (NetworkException e) {
					dailyData = null;
				} finally {
					loadDone = true;
				}
			}
		};
		
		loadThread.start();
	}
	
	/**
	 * Setting state 2 before the fade-out makes handleBack switch to level 2 once the fade ends;
	 * dailyData is read here, so a loaded record is needed.
	 */
	private void startGame() {
		state = 2;
		gameState.setDailySeed(dailyData.seed);
		gameState.setDailyMaze(dailyData.mazeData);
		// A winning time of "00:00" is replaced by "60:00" before it is passed on.
		gameState.setDailyWinningTime(dailyData.winningTime.equals("00:00") ? "60:00" : dailyData.winningTime);
		gameState.setDailyGame(true);
		gameState.fadeOut();
	}
	
	/**
	 * The countdown is decremented on every call, so without immediate the text is rebuilt once
	 * every 60 calls. Example: 7530 s left gives hours 2, leaving 330 s, so minutes 5 and "02h
	 * 05m"; with 45 s left both are 0 and it shows "45s". A past endTime is clamped to 0 and shows
	 * "00s".
	 */
	private void updateTimeRemaining(boolean immediate) {
		if (--refreshCountdown <= 0 || immediate) {
			// Calculate hours/minutes/seconds left
			long remaining = dailyData.endTime - System.currentTimeMillis();
			if (remaining <= 0) {
				remaining = 0;
			}
			
			remaining /= 1000;
			int hours = (int)(remaining / 3600);
			remaining -= hours * 3600;
			int minutes = (int)(remaining / 60);
			remaining -= (long)minutes * 60;
			
			if (hours > 0 || minutes > 0) {
				timeRemainingText = MessageFormat.format(audioPlayer.getText("TIME REMAINING: {0}"), String.format(Locale.ENGLISH, "%02dh %02dm", hours, minutes));
			} else {
				timeRemainingText = MessageFormat.format(audioPlayer.getText("TIME REMAINING: {0}"), String.format(Locale.ENGLISH, "%02ds", remaining));
			}

			if (!immediate) {
				// Recompute again after 60 frames
				refreshCountdown = 60;
			}
		}
	}
	
	/**
	 * A visible dialog takes the tap, and in state 4 the login state is polled every frame until
	 * it fails, which shows an error and returns to state 1, or succeeds, which starts the game.
	 * While loading, each frame only checks loadDone.
	 */
	public void update() {
		TouchState touch = gameState.getController();
		if (!touch.isReady()) {
			handleBack();
			return;
		}
		
		TouchPoint tap = game.getInput().getTouch();

		if (dialogBox.visible) {
			dialogBox.touch(tap.x, tap.y, gameState.consumeBackPressed());

			if (state == 4) {
				// Login state 2: sign-in failed, 1: signed in
				if (playerProfile.getLoginState() == 2) {
					int errorCode = playerProfile.getLoginErrorCode();
					StringBuilder message = new StringBuilder();
					message.append("FAILED TO SIGN IN.");
					if (errorCode != 0) {
						message.append("\n ERROR CODE " + errorCode);
					} 
					
					dialogBox.showError(message.toString());
					state = 1;
				} else if (playerProfile.getLoginState() == 1) {
					dialogBox.visible = false;
					startGame();
				}
			}
			return;
		} else if (loading) {
			if (loadDone) {
				if (dailyData != null) {
					winnerText = dailyData.winnerName + "\n" + audioPlayer.getText("IS CURRENTLY WINNING WITH") + "\n" + dailyData.winningTime;
					// The countdown starts at 60 frames, and the text is built straight away.
					refreshCountdown = 60;
					updateTimeRemaining(true);
				}

				loading = false;
			}
			return;
		} else {
			if (ButtonHit.hit(backButton, tap.x, tap.y) || gameState.consumeBackPressed()) {
				state = 3;
				gameState.fadeOut();
			} else if (ButtonHit.hit(refreshButton, tap.x, tap.y)) {
				startLoading();
			} else if (ButtonHit.hit(playButton, tap.x, tap.y)) {
				if (playerProfile.getLoginState() == 1) {
					startGame();
				} else {
					// The dialog branch above then waits for the sign-in started by message 5 to
					// the activity handler.
					state = 4;
					dialogBox.show("SIGNING IN...");
					GameActivity.handler.sendEmptyMessage(5);
				}
			}
		}

		if (dailyData != null) {
			updateTimeRemaining(false);
		}
		
		// Play stays disabled while loading, with no record, or once the clock reaches endTime.
		playButton.disabled = loading || dailyData == null || System.currentTimeMillis() >= dailyData.endTime;
		backButton.disabled = refreshButton.disabled = loading;
		
		maze.update();
	}

	/**
	 * Opens the sprite batch, which drawFrame ends after GameRenderer calls this. With a record,
	 * either the winner text or the no-scores text is shown, plus the time left; otherwise the
	 * whole screen shows the retrieving or failed text.
	 */
	public void draw(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		gl.glScalef(scaleX, scaleY, 0);

		spriteBatch.begin();
		spriteBatch.translate(0, 0);
		
		drawMaze();
		int offsetX = maze.getOffsetX();
		int offsetY = maze.getOffsetY();
		int tileSize = maze.getTileSize();
		GridPoint position = maze.getPlayerPosition();

		// Draw the player at the new position
		Colour playerColour = Colour.PALETTE[playerProfile.getPlayerColour()];
		spriteBatch.setColour(playerColour.red, playerColour.green, playerColour.blue, 1.0f);
		spriteBatch.draw(this.playerSprites[maze.getStyleIndex()], offsetX + position.x * tileSize, offsetY + position.y * tileSize);

		if (!loading && dailyData != null) {
			// A winning time of "00:00" marks a day with no scores yet.
			if (!dailyData.winningTime.equals("00:00")) {
				clipRect.x = 0;
				clipRect.y = 443;
				clipRect.width = 480;
				clipRect.height = 42;
				textRenderer.drawText(1, 1, winnerText, 30, clipRect, 1, 1, 0f, null);
			} else {
				clipRect.x = 5;
				clipRect.y = 390;
				clipRect.width = 470;
				clipRect.height = 265;
				textRenderer.drawText(1, 1, noScoresText, 30, clipRect, 1, 1, 0f, null);
			}
			
			clipRect.x = 0;
			clipRect.y = 660;
			clipRect.width = 480;
			clipRect.height = 50;
			textRenderer.drawText(1, 1, timeRemainingText, 30, clipRect, 1, 1, 0f, null);
		} else {
			clipRect.x = 0;
			clipRect.y = 0;
			clipRect.width = 480;
			clipRect.height = 800;
			textRenderer.drawText(1, 1, loading ? retrievingText : failedText, 30, clipRect, 1, 1, 0f, null);
		}

		drawSmallButton(backButton);
		drawSmallButton(refreshButton);
		drawSmallButton(playButton);
	}
	
	/**
	 * Each entry resets state and clears dailyData, so every visit fetches a fresh record.
	 */
	public void onEnter() {
		gameState.fadeIn();
		state = 0;
		startLoading();
	}
}
