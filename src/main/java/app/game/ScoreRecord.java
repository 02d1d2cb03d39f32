package app.game;

/**
 * Plain holder with public fields and no checks, so any field may be null or zero.
 */
public class ScoreRecord {

    public long timeMillis;
    public String playerId;
    public String playerName;
    public String levelName;
    public long date;
}
