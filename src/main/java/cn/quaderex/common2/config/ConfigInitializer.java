package cn.quaderex.common2.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import cn.quaderex.feitu.AppController;

/**
 * Applies the build's settings at start: AppController.debugMode follows whether the installed
 * app is a debuggable build.
 */
public class ConfigInitializer {

    public static void init(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        AppController.debugMode = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
