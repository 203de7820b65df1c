package cn.quaderex.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import cn.quaderex.image.loader.ImageLoadManager;

/**
 * Loads an image address or file path into a view through Glide, with a placeholder shown while
 * it loads and when it fails.
 */
public class ImageLoader {

    public static void load(Context context, String url, int placeholderRes, ImageView imageView) {
        if (url == null || url.isEmpty()) {
            imageView.setImageResource(placeholderRes);
            return;
        }
        Glide.with(context).load(url).placeholder(placeholderRes).error(placeholderRes).into(imageView);
        ImageLoadManager.getInstance().track(imageView);
    }
}
