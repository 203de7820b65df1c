package cn.quaderex.common2.util;

import android.util.Log;

/**
 * Debug logging of the app through android.util.Log. log, d and debug are the three names the
 * callers use for one debug-level line.
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
