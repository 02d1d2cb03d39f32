/*
 * A stand-in for the game's server, for running the game and its tests on this machine. It answers
 * the POST requests MazeClient makes on http://127.0.0.1:PORT/mazegame/ and keeps everything in
 * memory. Start it with plain Java (JDK only):
 *
 *     java stubs/server/GameServer.java PORT [DAY_SECONDS]
 *
 * The daily game lasts DAY_SECONDS (default 86400); when it ends, its winner (if any) goes to the
 * past winners under the date the day began, and a new daily with a new seed starts. The daily
 * maze is 29x29 characters made from its seed: '#' wall, '.' floor, 'S' start at (1,1), 'E' exit
 * at the opposite corner (27,27); the odd-coordinate cells are carved into a perfect maze by a
 * randomized depth-first search seeded with the seed. Times are 1/60 s ticks.
 *
 * a.php a=name b=password c=email   sign-up; <result> 0, or 1 for an empty or taken name (any case)
 * e.php                             the daily: seed, maze_data, end_time (seconds from now),
 *                                   winner_name ("" when none), winner_time (ticks, 0 when none)
 * b.php a=name b=seed c=ticks d[]=  replays the moves (0 left, 1 right, 2 up, 3 down; walls refuse
 *                                   a move) from S; if they reach E, the seed is today's and c beats
 *                                   the current winner's time (or there is none), a wins with c
 * c.php                             past winners, newest first: <highscores><highscore> name,
 *                                   date (dd-MMM-yyyy), time
 * d.php a=anything                  <online>: distinct a values seen in the last 5 minutes
 * f.php a=difficulty b=level c=ticks records a level time (the best per difficulty and level)
 * g.php a=id                        licence check: <valid>0</valid>, always refused
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class GameServer {

    static final int SIZE = 29;
    static final long ONLINE_MS = 5 * 60 * 1000;

    final long dayMs;
    final Random random = new Random();
    final Map<String, String[]> players = new HashMap<>();   // lower-case name -> password, email
    final Map<String, Long> seen = new HashMap<>();           // d.php value -> last seen (ms)
    final Map<String, Integer> levelTimes = new HashMap<>();  // "difficulty/level" -> best ticks
    final List<String> history = new ArrayList<>();           // <highscore> elements, newest first

    long seed;
    char[][] maze;
    long dayStart, dayEnd;
    String winnerName = "";
    int winnerTime;

    GameServer(long daySeconds) {
        dayMs = daySeconds * 1000;
        newDay(System.currentTimeMillis());
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        GameServer game = new GameServer(args.length > 1 ? Long.parseLong(args[1]) : 86400);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // No executor: the one dispatcher thread answers every request in turn, so no locking.
        server.createContext("/mazegame/", game::handle);
        server.start();
        System.out.println("Game server stand-in on http://127.0.0.1:" + port + "/mazegame/, day "
                + game.dayMs / 1000 + " s");
    }

    void newDay(long start) {
        seed = random.nextInt(Integer.MAX_VALUE);
        maze = generate(seed);
        dayStart = start;
        dayEnd = start + dayMs;
        winnerName = "";
        winnerTime = 0;
    }

    /** Ends the day once its time is up; days that passed with no request at all are skipped. */
    void rollOver(long now) {
        if (now < dayEnd) {
            return;
        }
        if (winnerTime > 0) {
            String date = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date(dayStart));
            history.add(0, "<highscore><name>" + xml(winnerName) + "</name><date>" + date
                    + "</date><time>" + winnerTime + "</time></highscore>");
        }
        newDay(dayEnd + (now - dayEnd) / dayMs * dayMs);
    }

    /** A perfect maze from the seed: randomized depth-first search over the odd cells. */
    static char[][] generate(long seed) {
        Random rnd = new Random(seed);
        char[][] m = new char[SIZE][SIZE];
        for (char[] row : m) {
            java.util.Arrays.fill(row, '#');
        }
        int[][] steps = {{-2, 0}, {2, 0}, {0, -2}, {0, 2}};
        Deque<int[]> stack = new ArrayDeque<>();
        m[1][1] = '.';
        stack.push(new int[] {1, 1});
        while (!stack.isEmpty()) {
            int[] c = stack.peek();
            List<int[]> open = new ArrayList<>();
            for (int[] s : steps) {
                int x = c[0] + s[0], y = c[1] + s[1];
                if (x > 0 && y > 0 && x < SIZE - 1 && y < SIZE - 1 && m[y][x] == '#') {
                    open.add(new int[] {x, y});
                }
            }
            if (open.isEmpty()) {
                stack.pop();
                continue;
            }
            int[] n = open.get(rnd.nextInt(open.size()));
            m[(c[1] + n[1]) / 2][(c[0] + n[0]) / 2] = '.';
            m[n[1]][n[0]] = '.';
            stack.push(n);
        }
        m[1][1] = 'S';
        m[SIZE - 2][SIZE - 2] = 'E';
        return m;
    }

    /** Walks the moves from S; true once the player stands on E. */
    boolean reachesExit(List<String> moves) {
        int x = 1, y = 1;
        for (String move : moves) {
            int d = Integer.parseInt(move.trim());
            int nx = x + (d == 0 ? -1 : d == 1 ? 1 : 0), ny = y + (d == 2 ? -1 : d == 3 ? 1 : 0);
            if (maze[ny][nx] != '#') {
                x = nx;
                y = ny;
            }
            if (maze[y][x] == 'E') {
                return true;
            }
        }
        return false;
    }

    void handle(HttpExchange ex) throws IOException {
        String body;
        try {
            body = answer(ex.getRequestURI().getPath(), form(new String(ex.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)));
        } catch (RuntimeException e) {
            body = "<response><result>1</result><error>" + xml(String.valueOf(e)) + "</error></response>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(body.startsWith("<response>") ? 200 : 404, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    String answer(String path, Map<String, List<String>> form) {
        long now = System.currentTimeMillis();
        rollOver(now);
        String a = first(form, "a");
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "a.php":
                if (a.isEmpty() || players.containsKey(a.toLowerCase(Locale.ROOT))) {
                    return result(1);
                }
                players.put(a.toLowerCase(Locale.ROOT), new String[] {first(form, "b"), first(form, "c")});
                return result(0);
            case "e.php":
                StringBuilder text = new StringBuilder();
                for (char[] row : maze) {
                    text.append(row).append('\n');
                }
                return "<response><seed>" + seed + "</seed><maze_data>" + text + "</maze_data><end_time>"
                        + (dayEnd - now + 999) / 1000 + "</end_time><winner_name>" + xml(winnerName)
                        + "</winner_name><winner_time>" + winnerTime + "</winner_time></response>";
            case "b.php":
                int ticks = Integer.parseInt(first(form, "c"));
                if (a.isEmpty() || Long.parseLong(first(form, "b")) != seed || ticks <= 0 || winnerTime > 0 && ticks >= winnerTime
                        || !reachesExit(form.getOrDefault("d[]", List.of()))) {
                    return result(1);
                }
                winnerName = a;
                winnerTime = ticks;
                return result(0);
            case "c.php":
                return "<response><highscores>" + String.join("", history) + "</highscores></response>";
            case "d.php":
                seen.put(a, now);
                seen.values().removeIf(t -> t < now - ONLINE_MS);
                return "<response><online>" + seen.size() + "</online></response>";
            case "f.php":
                int time = Integer.parseInt(first(form, "c"));
                levelTimes.merge(Integer.parseInt(first(form, "a")) + "/" + Integer.parseInt(first(form, "b")),
                        time, Math::min);
                return result(0);
            case "g.php":
                return "<response><valid>0</valid></response>";
            default:
                return "<error>no such page: " + xml(path) + "</error>";
        }
    }

    static String result(int r) {
        return "<response><result>" + r + "</result></response>";
    }

    /** application/x-www-form-urlencoded: every value of a repeated name is kept, in order. */
    static Map<String, List<String>> form(String body) {
        Map<String, List<String>> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            form.computeIfAbsent(name, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return form;
    }

    /** The client sends most values unencoded, so text that is not valid percent-encoding stays as it is. */
    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static String first(Map<String, List<String>> form, String name) {
        List<String> values = form.get(name);
        return values == null ? "" : values.get(0);
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
