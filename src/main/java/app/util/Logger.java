/*
 * Sends info lines and exceptions, each error with its stack trace, to the Android log under one
 * tag.
 */
package app.util;

import android.util.Log;

/** Logs storage messages and failures. */
public class Logger {

    private static final String TAG = "Maze";

    public void logMessage(String message) {
        Log.i(TAG, message);
    }

    public void logException(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
