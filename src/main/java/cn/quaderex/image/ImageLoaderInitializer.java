package cn.quaderex.image;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Prepares Glide at start, so the first image does not pay for its setup.
 */
public class ImageLoaderInitializer {

    public static void init(Context context) {
        Glide.get(context.getApplicationContext());
    }
}
