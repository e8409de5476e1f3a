package app.util;

import android.util.Log;

/**
 * The app's error log, under one tag.
 */
public class Logger {

    public static void error(String message) {
        Log.e("Radio", message);
    }
}
