/*
 * Talks to a remote game server by HTTP POST, sending form-encoded parameters and reading back XML
 * that becomes game records, high-score rows, counts or status codes. Every call goes through
 * postRequest, which raises busy for the length of the request and turns any failure into a
 * NetworkException. High-score dates are reformatted into the device locale and cut down using a
 * separator that the constructor detects once. Times the server reports in seconds are shown as
 * hours and minutes.
 */
package app.mazegame;

import android.net.Uri;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.game.Oscillator;
import app.game.ScoreRecord;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.xml.XmlParser;

public class MazeClient {

    /**
     * The system property mazegame.server replaces the default host when set; the "/mazegame/"
     * suffix is appended either way, and each request adds its script name.
     */
    public static final String BASE_URL
            = System.getProperty("mazegame.server", new StringBuilder("ku.oc.seitilaerlellarap.revresemag//:sptth").reverse().toString()) + "/" + "mazegame" + "/";

    private final DateFormat localeDateFormat;
    private final SimpleDateFormat dayMonthYearFormat;
    private String delimiter;
    private boolean busy = false;

    /**
     * Whole hours and leftover minutes are kept and the remaining seconds are dropped: 3725
     * seconds gives 62 minutes, 1 hour and 2 left over, so "01:02".
     */
    private String formatTime(int seconds) {
        int minutes = seconds / 60;
        int hours = minutes / 60;
        int minLeft = minutes - hours * 60;
        return String.format(Locale.ENGLISH, "%02d:%02d", hours, minLeft);
    }

    private Document postRequest(String url, String jsonInput) throws NetworkException {
        Document doc;
        try {
            // busy stays true until the finally block, whether the request succeeds or throws.
            busy = true;
            HttpURLConnection con = (HttpURLConnection) new URL(BASE_URL + url).openConnection();


            con.setDoOutput(true);
            con.setDoInput(true);
            // Redirects are not followed, so a redirect response reaches the reading step as it
            // is.
            con.setInstanceFollowRedirects(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setRequestProperty("charset", "utf-8");
            con.setRequestProperty("Content-Length", "" + Integer.toString(jsonInput.getBytes(StandardCharsets.UTF_8).length));
            con.setUseCaches (false);

            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.write(jsonInput.getBytes(StandardCharsets.UTF_8));
            wr.flush();
            wr.close();


            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();

            // Lines are joined without their line breaks before the text is parsed as XML.
            String line = reader.readLine();
            while (line != null) {
                stringBuilder.append(line);
                line = reader.readLine();
            }
            reader.close();


            doc = XmlParser.parse(stringBuilder.toString());
            doc.getDocumentElement();
        } catch (Exception e) {
            // Every failure, from connecting through parsing, becomes a NetworkException carrying
            // only the original message.
            throw new NetworkException(e.getMessage());
        } finally {
            busy = false;
        }
        return doc;
    }


    public void signUp(String playerName, String password, String eMail) throws NetworkException {
        // The name and e-mail are percent-encoded and the password is sent as URL-safe Base64. Any
        // nonzero result counts as a failure.
        Document doc = postRequest("a.php", "a=" + Uri.encode(playerName) + "&b=" + Base64.encodeToString(password.getBytes(), Base64.URL_SAFE) + "&c=" + Uri.encode(eMail));
        if (XmlParser.getInt("result", doc.getDocumentElement()) != 0) {
            throw new NetworkException("Sign up failed");
        }
    }



    public ScoreRecord fetchCurrentGame() throws NetworkException {
        Document doc = postRequest("e.php", "");
        Element xmlNode = doc.getDocumentElement();

        ScoreRecord scoreRecord = new ScoreRecord();

        scoreRecord.seed = XmlParser.getLong("seed", xmlNode);
        scoreRecord.mazeData = XmlParser.getString("maze_data", xmlNode);
        scoreRecord.endTime = XmlParser.getLong("end_time", xmlNode);
        scoreRecord.winnerName = XmlParser.getString("winner_name", xmlNode).toUpperCase();
        int moves = XmlParser.getInt("winner_time", xmlNode);
        scoreRecord.winningTime = formatTime(moves);
        // The server's end_time is multiplied by 1000 and added to the current clock, so the
        // record holds an absolute time in milliseconds: a value of 90 becomes now plus 90000.
        scoreRecord.endTime *= 1000;
        scoreRecord.endTime += System.currentTimeMillis();
        // A reply with empty maze data gives null rather than a record.
        return scoreRecord.mazeData.isEmpty() ? null : scoreRecord;
    }

    public Oscillator[] fetchHighscores() throws ParseException, NetworkException {
        Document doc = postRequest("c.php", "");
        Element node = XmlParser.getChild("highscores", doc.getDocumentElement());
        List<Element> entries = XmlParser.getChildren("highscore", node);
        Oscillator[] highData = new Oscillator[entries.size()];

        int i = 0;
        for (Element e : entries) {
            String name = XmlParser.getString("name", e).toUpperCase();
            String date = XmlParser.getString("date", e);
            int moves = XmlParser.getInt("time", e);

            // Server dates come as day, English month abbreviation and year, and are reformatted
            // in the locale's short style.
            String formattedDate = localeDateFormat.format(dayMonthYearFormat.parse(date));

            String[] dateTime = null;
            if (delimiter != null) {
                dateTime = formattedDate.split(delimiter);
            }

            // With no detected separator, or fewer than three parts after splitting, the date
            // shows as "??/??".
            if (dateTime == null || dateTime.length < 3)  {
                dateTime = new String[] {"??", "??"};
            }
            highData[i] = new Oscillator();
            highData[i].label = name;
            highData[i].endText = formatTime(moves);
            // Only the first two parts of the locale date are kept, in the locale's own order.
            highData[i].startText = dateTime[0] + "/" + dateTime[1];
            i++;
        }
        return highData;
    }

    public void submitScore(int difficulty, int levelIndex, int ticks) throws NetworkException {
        postRequest("f.php", "a=" + difficulty + "&b=" + levelIndex + "&c=" + ticks);
    }

    public int getOnlineCount(String levelName) {
        int count = 0;
        try {
            // Any network failure is swallowed here and reported as a count of 0.
            count = XmlParser.getInt("online", postRequest("d.php", "a=" + levelName).getDocumentElement());
        } catch (NetworkException ignore) {}
        return count;
    }

    public void submitSolution(String name, long seed, int solutionNum, List<Integer> solution) throws NetworkException {
        StringBuilder text = new StringBuilder();
        text.append("a=" + name + ""
                + "&b=" + seed
                + "&c=" + solutionNum);
        for (Integer i : solution) {
            // Each move is sent as its own repeated d[] parameter, in list order.
            text.append("&d[]=" + i);
        }
        postRequest("b.php", text.toString());
    }

    /**
     * Asks the server whether the id is licensed: 0 only when the server confirms it, 1 otherwise,
     * a failed request included.
     */
    public int verify(String id) {
        try {
            return XmlParser.getInt("valid", postRequest("g.php", "a=" + id).getDocumentElement()) == 1 ? 0 : 1;
        } catch (NetworkException e) {
            return 1;
        }
    }

    public MazeClient() {
        busy = false;
        localeDateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        dayMonthYearFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

        // Find the separator the locale's short date format uses, as a split pattern
        String testDate = localeDateFormat.format(new Date());
        delimiter = null;
        for (int i = 0; i < testDate.length(); i++) {
            switch (testDate.charAt(i)) {
                case '/' :
                    delimiter = "/"; break;
                case '-' :
                    delimiter = "-"; break;
                case '.' :
                    delimiter = "\\."; break;
                case ' ' :
                    delimiter = " ";
            }
        }

        System.out.println("Date is " + testDate + " Delimiter is " + delimiter);

    }

    public boolean isBusy() {
        return busy;
    }
}
