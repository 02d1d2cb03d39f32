package app.mazegame;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.text.DateFormat;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.game.Oscillator;
import app.game.ScoreRecord;

/** Runs against the server stand-in (stubs/server) that surefire names in mazegame.server. */
@RunWith(RobolectricTestRunner.class)
public class MazeClientTest {

    private final MazeClient client = new MazeClient();
    private final String id = Long.toString(System.nanoTime(), 36);

    @Test
    public void signUpRefusesATakenName() throws Exception {
        client.signUp("ann" + id, "secret", "ann@example.org");
        try {
            client.signUp("ann" + id, "other", "");
            fail();
        } catch (NetworkException e) {
            assertEquals("Sign up failed", e.getMessage());
        }
        // A plus sign is not a space, nor an ampersand a new field.
        client.signUp("bo+" + id, "secret", "bo+tag@example.org");
        client.signUp("bo " + id, "secret", "bo&c=x");
    }

    @Test
    public void dailyWinnerOnlyBySolvingMoves() throws Exception {
        ScoreRecord day = freshDay();
        assertTrue(day.endTime > System.currentTimeMillis());
        assertEquals("", day.winnerName);
        assertEquals("00:00", day.winningTime);
        List<Integer> moves = solve(day.mazeData);

        // Dropping the last move leaves the maze unsolved, so the day keeps no winner.
        client.submitSolution("lost" + id, day.seed, 100, moves.subList(0, moves.size() - 1));
        assertEquals("00:00", client.fetchCurrentGame().winningTime);

        // A name outside ASCII comes back as it was sent.
        client.submitSolution("wín" + id, day.seed, 3725, moves);
        ScoreRecord won = client.fetchCurrentGame();
        assertEquals(("wín" + id).toUpperCase(), won.winnerName);
        // 3725 / 60 is 62 whole seconds, shown as 01:02, and the name comes back upper-cased.
        assertEquals("01:02", won.winningTime);
    }

    @Test
    public void highscoresListTheEndedDaysWinner() throws Exception {
        ScoreRecord day = freshDay();
        // Splits today's short local date on non-digits; the entry's start text is the first two
        // fields joined by a slash.
        String[] today = DateFormat.getDateInstance(DateFormat.SHORT).format(new Date()).split("\\D+");
        client.submitSolution("best" + id, day.seed, 7260, solve(day.mazeData));
        // Sleeps until 300 ms after the day ends, so the day shows first in the highscores.
        Thread.sleep(day.endTime - System.currentTimeMillis() + 300);

        Oscillator newest = client.fetchHighscores()[0];
        assertEquals(("best" + id).toUpperCase(), newest.label);
        assertEquals(today[0] + "/" + today[1], newest.startText);
        // 7260 / 60 is 121 s, shown as 02:01.
        assertEquals("02:01", newest.endText);
    }

    @Test
    public void levelTimeIsAccepted() throws Exception {
        client.submitScore(1, 42, 3725);
    }

    @Test
    public void onlineCountsDistinctNames() {
        int before = client.getOnlineCount("a" + id);
        assertTrue(before > 0);
        // Asking again with the same name keeps the count, and a new name adds one.
        assertEquals(before, client.getOnlineCount("a" + id));
        assertEquals(before + 1, client.getOnlineCount("b" + id));
    }

    @Test
    public void busyOnlyWhileARequestRuns() {
        boolean[] during = new boolean[1];
        ProxySelector saved = ProxySelector.getDefault();
        // The connection asks the proxy selector while the request runs.
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                // select runs inside the request, so this records isBusy mid-request; the finally
                // block restores the saved selector for later tests.
                during[0] = client.isBusy();
                return List.of(Proxy.NO_PROXY);
            }

            public void connectFailed(URI uri, SocketAddress a, IOException e) {
            }
        });
        try {
            assertFalse(client.isBusy());
            client.getOnlineCount("c" + id);
        } finally {
            ProxySelector.setDefault(saved);
        }
        assertTrue(during[0]);
        assertFalse(client.isBusy());
    }

    @Test
    public void licenceCheckRefused() {
        // A device id the server has not seen before is answered with 1.
        assertEquals(1, client.verify("device" + id));
    }

    /** The current daily with no winner and at least 3 s to run, waiting for the next if need be. */
    private ScoreRecord freshDay() throws Exception {
        ScoreRecord day = client.fetchCurrentGame();
        if (!day.winnerName.isEmpty() || day.endTime - System.currentTimeMillis() < 3000) {
            // Waiting 300 ms past the end makes the refetch come after the day has closed.
            Thread.sleep(Math.max(0, day.endTime - System.currentTimeMillis()) + 300);
            day = client.fetchCurrentGame();
        }
        return day;
    }

    /** Moves (0 left, 1 right, 2 up, 3 down) from S to E, by breadth-first search. */
    private static List<Integer> solve(String text) {
        // The text is one square grid without line breaks, so its side is the square root of its
        // length; for example, 225 characters give 15 by 15.
        int n = (int) Math.sqrt(text.length());
        int start = text.indexOf('S');
        int[] from = new int[text.length()];
        int[] move = new int[text.length()];
        Arrays.fill(from, -1);
        from[start] = start;
        // The offsets match the move codes: left and right shift by one cell, and up and down by a
        // whole row of n.
        int[] step = {-1, 1, -n, n};
        ArrayDeque<Integer> queue = new ArrayDeque<>(List.of(start));
        while (!queue.isEmpty()) {
            int c = queue.poll();
            for (int d = 0; d < 4; d++) {
                int next = c + step[d];
                // from[] doubles as the visited mark, and start points to itself so it is never
                // queued again.
                if (text.charAt(next) != '#' && from[next] < 0) {
                    from[next] = c;
                    move[next] = d;
                    queue.add(next);
                }
            }
        }
        LinkedList<Integer> moves = new LinkedList<>();
        // Walks from E back to S through from[], putting each move in front so the list reads from
        // start to exit.
        for (int c = text.indexOf('E'); c != start; c = from[c]) {
            moves.addFirst(move[c]);
        }
        return moves;
    }
}
