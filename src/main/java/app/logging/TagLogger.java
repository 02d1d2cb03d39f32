package app.logging;

import android.util.Log;

/** Debug logging under short, prefixed tags. */
public class TagLogger {

    private static final int MAX_TAG_LENGTH = 23;
    private static final TagLogger INSTANCE = new TagLogger();

    /** The tag for a class name, prefixed and cut to the length Log accepts. */
    public static String createTag(String name) {
        String tag = "Maze:" + name;
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }

    public static TagLogger getInstance() {
        return INSTANCE;
    }

    public void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
