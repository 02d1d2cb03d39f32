/*
 * Holds the state of one game session: pause, advert and back-key flags, display and sound
 * choices, the current level and difficulty, daily-game data and a time limit. Apart from the
 * touch controller, every field is a plain value with setters and getters and no checks. Two
 * getters add logic: isInterstitialReady masks the stored flag while paused, and
 * consumeBackPressed clears its flag when read. The fade methods pass their calls on to the
 * controller.
 */
package app.game;

import app.input.TouchState;

public class GameState {

    /**
     * Set through setBackPressed and read by consumeBackPressed, which clears it, so it records at
     * most one pending press.
     */
    private boolean backPressed= false;

    private boolean interstitialReady;
    private boolean paused;
    private boolean routeRevealed;
    private boolean advertShowing;
    /**
     * Absolute wall-clock time in milliseconds; it stays 0 until resetDeadline is first called.
     */
    private long deadline;

    private boolean showHints;
    private boolean showGrid;
    private boolean soundOn;
    private boolean dailyGame;

    private int level;
    private long dailySeed;

    private int difficulty;
    private int levelIndex;

    /**
     * Both daily strings are stored exactly as given and stay null until they are set.
     */
    private String dailyMaze;
    private String dailyWinningTime;

    /**
     * Created once with the state and never replaced, so every caller of getController shares this
     * same TouchState instance.
     */
    private final TouchState controller = new TouchState();

    /**
     * Reads and clears the flag, so each back key press is reported at most once.
     */
    public boolean consumeBackPressed() {
        boolean pressed= backPressed;
        backPressed= false;
        return pressed;
    }

    public void setLevelIndex(int levelIndex) {
        this.levelIndex = levelIndex;
    }

    public void setShowHints(boolean showHints) {
        this.showHints = showHints;
    }

    public void setAdvertShowing(boolean advertShowing) {
        this.advertShowing = advertShowing;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * The limit is 2 × 60 × 1000 = 120,000 ms after the call, so calling at time T sets the
     * deadline to T + 120000.
     */
    public void resetDeadline() {
        deadline = System.currentTimeMillis() + 2 * 60 * 1000;
    }

    public void setRouteRevealed(boolean routeRevealed) {
        this.routeRevealed = routeRevealed;
    }

    public void fadeIn() {
        // Fading in and out differ only in the final flag passed to the controller.
        controller.update(0,0,0,15,true);
    }

    /**
     * Makes the same controller call as fadeIn, but with false as the final argument.
     */
    public void fadeOut() {
        controller.update(0,0,0,15,false);
    }

    public String getDailyWinningTime() {
        return dailyWinningTime;
    }

    public String getDailyMaze() {
        return dailyMaze;
    }

    public long getDailySeed() {
        return dailySeed;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public TouchState getController() {
        return controller;
    }

    public int getLevelIndex() {
        return levelIndex;
    }

    public int getLevel() {
        return level;
    }

    public long getDeadline() {
        return deadline;
    }

    public boolean isInterstitialReady() {
        // A paused game never reports an interstitial as ready, even while one is.
        return !paused && interstitialReady;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isDailyGame() {
        return dailyGame;
    }

    public boolean isShowHints() {
        return showHints;
    }

    public boolean isAdvertShowing() {
        return advertShowing;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    public boolean isRouteRevealed() {
        return routeRevealed;
    }

    /**
     * The raw flag is kept even while the game is paused, so it counts again once paused is false.
     */
    public void setInterstitialReady(boolean interstitialReady) {
        this.interstitialReady = interstitialReady;
    }

    /**
     * Passing true marks one press for consumeBackPressed to report. Passing false drops any press
     * that has not yet been read.
     */
    public void setBackPressed(boolean backPressed) {
        this.backPressed = backPressed;
    }

    public void setDailyWinningTime(String dailyWinningTime) {
        this.dailyWinningTime = dailyWinningTime;
    }

    public void setDailyMaze(String dailyMaze) {
        this.dailyMaze = dailyMaze;
    }

    public void setDailySeed(long dailySeed) {
        this.dailySeed = dailySeed;
    }

    public void setDailyGame(boolean dailyGame) {
        this.dailyGame = dailyGame;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

}
