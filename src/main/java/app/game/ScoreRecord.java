/*
 * Public-field holder for a seed, maze data, winning time, winner name and end time.
 */
package app.game;

public class ScoreRecord {

    public long seed;
    public String winningTime;
    public String mazeData;
    public String winnerName;
    public long endTime;
}
