package cn.quaderex.image.loader;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the views that images are loading into, so a closing screen can stop and clear them all.
 */
public class ImageLoadManager {
    private static final ImageLoadManager instance = new ImageLoadManager();
    private final List<WeakReference<ImageView>> views = new ArrayList<>();

    public static ImageLoadManager getInstance() {
        return instance;
    }

    public synchronized void track(ImageView view) {
        views.add(new WeakReference<>(view));
    }

    public synchronized void clear() {
        for (WeakReference<ImageView> ref : views) {
            ImageView view = ref.get();
            if (view != null) {
                Glide.clear(view);
            }
        }
        views.clear();
    }
}
