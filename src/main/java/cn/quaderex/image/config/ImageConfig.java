package cn.quaderex.image.config;

import android.content.Context;

import java.io.File;

/**
 * Where downloaded study images are kept: a folder in the app's cache.
 */
public class ImageConfig {
    public static void init(Context context) {
        new File(context.getCacheDir(), "images").mkdirs();
    }
}
