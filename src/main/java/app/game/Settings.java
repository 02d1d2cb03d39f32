/*
 * Keeps player preferences, login status and best times for four difficulties. toXml writes the
 * preferences to XML, and load reads them back through XmlParser using the same tag names. Best
 * times travel separately as text: timesToString writes one number per line, and loadTimes parses
 * that back in. The login state and error code are read and written only through synchronized
 * methods, so the pair stays consistent across threads.
 */
package app.game;

import java.util.Locale;

import org.w3c.dom.Element;

import app.xml.XmlParser;

public class Settings {

    private boolean firstRun= true;
    private boolean soundEnabled= true;
    private String lastLevel;
    private String playerName= "Player";
    private String playerId;
    /**
     * load sets this to 1 when a player id is present and to 0 otherwise.
     */
    private int loginState= 0;
    /**
     * load stores the saved value plus one, so the count rises by one on each load.
     */
    private int startUps=1;
    private int loginErrorCode;

    private int mazeColour= 14;
    private int playerColour= 0;
    private int uiColour= 9;
    private int exitColour= 4;

    private boolean directionalPadOnLeft = true;

    /**
     * Four rows of 5000 levels, indexed by difficulty; 0 means no time recorded for that level.
     */
    private final int[][] bestTimes= new int[4][];

    /**
     * Allocates 4 × 5000 = 20,000 ints, all 0, so every level starts with no recorded time.
     */
    public Settings() {
        for (int i=0; i< 4; i++) {
            bestTimes[i]= new int[5000];
            for (int y=0; y< 5000; y++) {
                bestTimes[i][y]= 0;
            }
        }
    }

    /**
     * Changing the login state alone clears loginErrorCode; the two-value form sets both together
     * under the same lock.
     */
    public synchronized void setLoginState(int loginState) {
        this.loginState= loginState;
        this.loginErrorCode= 0;
    }

    public synchronized void setLoginState(int loginState, int loginErrorCode) {
        this.loginState= loginState;
        this.loginErrorCode= loginErrorCode;
    }



    /**
     * Reads one integer per line into levels 0, 1, 2 and so on, and stops after 5000 entries.
     * Lines containing a space are skipped without using a level. Empty input leaves the times
     * unchanged. An empty or non-numeric line throws NumberFormatException. difficulty must be 0 to
     * 3.
     */
    public void loadTimes(int difficulty, String times) {
        if (times.isEmpty()) return;

        // String.split drops trailing empty strings, so the final newline written by timesToString
        // adds no empty line.
        String[] lines= times.split("\n");
        int ofs= 0;
        for (String line: lines) {
            String[] parts= line.split(" ");
            // For the input "12\n5 6\n30", level 0 gets 12, the line "5 6" is skipped, and level 1
            // gets 30. Levels after the last parsed line keep their existing values.
            if (parts.length == 1) {
                bestTimes[difficulty][ofs]= Integer.parseInt(parts[0]);
                ofs++;
                if (ofs >= 5000) return;
            }
        }
    }

    // Escapes text so that a name cannot break the settings XML.
    private static String escapeXml(String text) {
        // The ampersand is replaced first so that the entities added afterwards are not escaped
        // again; doing it later would turn "<" into "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Tag names must match those read in load. lastLevel, loginState, loginErrorCode and best times
     * are not written. player_id is left out when null.
     */
    public String toXml() {
        // Booleans are written as true or false and ints in decimal. The result is one line with
        // no XML declaration.
        StringBuilder sb= new StringBuilder();
        sb.append("<settings>");
        sb.append("<sound_enabled>");
        sb.append(soundEnabled);
        sb.append("</sound_enabled>");
        sb.append("<first_run>");
        sb.append(firstRun);
        sb.append("</first_run>");
        sb.append("<start_ups>");
        sb.append(startUps);
        sb.append("</start_ups>");
        sb.append("<directional_pad_on_left>");
        sb.append(directionalPadOnLeft);
        sb.append("</directional_pad_on_left>");
        sb.append("<maze_colour>");
        sb.append(mazeColour);
        sb.append("</maze_colour>");
        sb.append("<player_colour>");
        sb.append(playerColour);
        sb.append("</player_colour>");
        sb.append("<exit_colour>");
        sb.append(exitColour);
        sb.append("</exit_colour>");
        sb.append("<ui_colour>");
        sb.append(uiColour);
        sb.append("</ui_colour>");
        // Leaving the tag out for a null id matches load, which turns an empty id into null.
        if (playerId != null) {
            sb.append("<player_id>");
            sb.append(escapeXml(playerId));
            sb.append("</player_id>");
        }
        if (playerName != null) {
            sb.append("<player_name>");
            sb.append(escapeXml(playerName));
            sb.append("</player_name>");
        }

        sb.append("</settings>");
        return sb.toString();
    }

    /**
     * A stored 0 means no time yet, so the first result is always kept. With 90 stored, 75
     * replaces it and 120 does not. Storing 0 leaves the slot reading as empty.
     */
    public void recordBestTime(int difficulty, int level, int secondsTaken) {
        int[] times = bestTimes[difficulty];
        int pt= times[level];
        if (pt == 0 || secondsTaken < pt) {
            times[level]= secondsTaken;
        }
    }

    /**
     * The output is hours:minutes, and seconds are dropped: 3725 gives 62 minutes and 1 hour, so
     * "01:02". From 100 hours, which is 360,000 seconds, the result is "LOL". Locale.ENGLISH keeps
     * the digits ASCII on every device.
     */
    public String formatTime(int totalSeconds) {
        int totalMinutes= totalSeconds / 60;
        int totalHours= totalMinutes / 60;
        if (totalHours < 100)
            return String.format(Locale.ENGLISH,"%02d:%02d", totalHours, totalMinutes - totalHours * 60);
        else
            return "LOL";
    }

    /**
     * Always writes all 5000 entries, zeros included, each ending in a newline, so loadTimes on
     * this output fills every level.
     */
    public String timesToString(int difficulty) {
        StringBuilder sb= new StringBuilder();
        for (int y=0; y< 5000; y++) {
            sb.append(bestTimes[difficulty][y]);
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Fields without a tag here, such as lastLevel, the login error code and the best times, keep
     * their current values.
     */
    public void load(Element node) {
        soundEnabled= XmlParser.getBoolean("sound_enabled",node);
        firstRun= XmlParser.getBoolean("first_run",node);
        playerId= XmlParser.getString("player_id",node);
        playerName= XmlParser.getString("player_name",node);
        // An empty id becomes null, so toXml omits it and the login state below becomes 0.
        String e= playerId;
        if (e != null &&
            e.length() == 0) playerId= null;

        // A null or whitespace-only name falls back to the same default as the field.
        e= playerName;
        if (e == null || e.trim().length() == 0)
            playerName= "Player";

        startUps= XmlParser.getInt("start_ups",node) + 1;

        directionalPadOnLeft= XmlParser.getBoolean("directional_pad_on_left", node);

        mazeColour= XmlParser.getInt("maze_colour",node);
        playerColour= XmlParser.getInt("player_colour",node);
        exitColour= XmlParser.getInt("exit_colour",node);
        uiColour= XmlParser.getInt("ui_colour",node);

        loginState= playerId == null ? 0 : 1;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public int getLoginErrorCode() {
        return loginErrorCode;
    }

    public int getExitColour() {
        return exitColour;
    }

    /**
     * Returns the internal array itself, not a copy, so writes through it change the stored times.
     */
    public int[] getBestTimes(int difficulty) {
        return bestTimes[difficulty];
    }

    public int getMazeColour() {
        return mazeColour;
    }

    public void setUiColour(int uiColour) {
        this.uiColour = uiColour;
    }

    public String getLastLevel() {
        return lastLevel;
    }

    public int getPlayerColour() {
        return playerColour;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    /**
     * Synchronized like both setters, so a read never lands between a change to the state and a
     * change to the error code.
     */
    public synchronized int getLoginState() {
        return loginState;
    }

    public int getStartUps() {
        return startUps;
    }

    public int getUiColour() {
        return uiColour;
    }

    public boolean isDirectionalPadOnLeft() {
        return directionalPadOnLeft;
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setDirectionalPadOnLeft(boolean directionalPadOnLeft) {
        this.directionalPadOnLeft = directionalPadOnLeft;
    }

    public void setExitColour(int exitColour) {
        this.exitColour = exitColour;
    }

    public void setFirstRun(boolean firstRun) {
        this.firstRun = firstRun;
    }

    public void setMazeColour(int mazeColour) {
        this.mazeColour = mazeColour;
    }

    public void setLastLevel(String lastLevel) {
        this.lastLevel = lastLevel;
    }

    public void setPlayerColour(int playerColour) {
        this.playerColour = playerColour;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

}
