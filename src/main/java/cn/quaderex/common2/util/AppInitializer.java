package cn.quaderex.common2.util;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the common2 helpers that need one without a caller's context
 * (FreeSpaceUtil). AppController calls init first thing in onCreate.
 */
public class AppInitializer {

    private static Context appContext;

    public static void init(Application application) {
        appContext = application.getApplicationContext();
    }

    /** Null until init has run. */
    public static Context getContext() {
        return appContext;
    }
}
