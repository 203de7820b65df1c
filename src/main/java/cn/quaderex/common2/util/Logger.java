package cn.quaderex.common2.util;

import android.util.Log;

/**
 * Debug logging of the app through android.util.Log.
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
