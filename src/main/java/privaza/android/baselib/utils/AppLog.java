/*
 * Thin wrappers over android.util.Log: info level with a fixed or a given tag, and debug level
 * with a given tag. String.valueOf turns a null message into "null".
 */
package privaza.android.baselib.utils;

import android.util.Log;

public class AppLog {
    private static final String TAG = "AppLog";

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
