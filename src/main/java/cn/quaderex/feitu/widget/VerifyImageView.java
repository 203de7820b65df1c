/*
 * Draws a slider captcha: a background bitmap stretched to the view's width, with a piece bitmap
 * over it at coordinates given in source-image pixels. The image setters only store strings.
 * loadImages must be called afterwards to decode both images on a new thread, and the results come
 * back to the main thread through a Handler. A counter lets only the newest load publish bitmaps
 * or report an error. Until both bitmaps arrive, the view shows a plain grey fill.
 */
package cn.quaderex.feitu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The slider captcha picture: the source image scaled to the view's width, with the cut piece
 * drawn on top at (positionX, cutPositionY) in source-image pixels. Images are given as base64
 * (optionally as a data: URI) or as an http(s) address; one that cannot be read is reported to the
 * error callback.
 */
public class VerifyImageView extends View {
    /**
     * The filter flag smooths the bitmaps when they are scaled.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final RectF dst = new RectF();
    private ErrorCallback errorCallback;
    private String sourceImage;
    private String cutImage;
    private int cutPositionY;
    private int positionX;
    private Bitmap sourceBitmap;
    private Bitmap cutBitmap;
    /**
     * Raised by each loadImages. A finished load whose id no longer matches is dropped without a
     * callback.
     */
    private int loadId;

    public VerifyImageView(Context context) {
        super(context);
    }

    public VerifyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * Stored only. Nothing is decoded until the next loadImages.
     */
    public void setSourceImage(String sourceImage) {
        this.sourceImage = sourceImage;
    }

    public void setCutImage(String cutImage) {
        this.cutImage = cutImage;
    }

    /**
     * Given in source-image pixels. onDraw scales it to view pixels, and invalidate redraws at
     * once.
     */
    public void setCutPositionY(int cutPositionY) {
        this.cutPositionY = cutPositionY;
        invalidate();
    }

    public void setPositionX(int positionX) {
        this.positionX = positionX;
        invalidate();
    }

    /** Reads both images off the main thread and redraws; a later call supersedes an earlier one. */
    public void loadImages() {
        final int id = ++loadId;
        // Copied to locals so that setters called during the load do not change what this run
        // decodes.
        final String src = sourceImage;
        final String cut = cutImage;
        // Clearing both makes the view show grey instead of the previous picture while loading.
        sourceBitmap = null;
        cutBitmap = null;
        invalidate();
        new Thread(() -> {
            Bitmap srcBitmap = decode(src);
            Bitmap cutBmp = decode(cut);
            mainHandler.post(() -> {
                if (id != loadId) return;
                // If either image fails, the error is reported and both bitmaps stay null, so the
                // grey fill remains.
                if (srcBitmap == null || cutBmp == null) {
                    if (errorCallback != null) errorCallback.error("验证图片加载失败");
                    return;
                }
                sourceBitmap = srcBitmap;
                cutBitmap = cutBmp;
                invalidate();
            });
        }).start();
    }

    private static Bitmap decode(String image) {
        // Null or empty input yields null, which loadImages treats as a failure.
        if (image == null || image.isEmpty()) return null;
        try {
            if (image.startsWith("http://") || image.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(image).openConnection();
                // Both connecting and reading give up after 10 seconds, which surfaces here as an
                // exception and a null result.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                try (InputStream in = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
            }
            // For a data URI such as data:image/png;base64,<data>, decoding starts after the
            // seven-character marker. Without the marker, the whole string is read as base64.
            int markerStart = image.indexOf("base64,");
            String data = markerStart >= 0 ? image.substring(markerStart + 7) : image;
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceBitmap == null) {
            canvas.drawColor(Color.rgb(0xEE, 0xEE, 0xEE));
            return;
        }
        // Example: a 300-pixel-wide source in a 600-pixel-wide view gives scale 2. The source is
        // drawn 600 wide, and a piece at positionX 40 starts at x 80 at twice its size. The drawn
        // height follows the scale, not the view's height.
        float scale = getWidth() / (float) sourceBitmap.getWidth();
        dst.set(0, 0, getWidth(), sourceBitmap.getHeight() * scale);
        canvas.drawBitmap(sourceBitmap, null, dst, paint);
        if (cutBitmap != null) {
            float left = positionX * scale;
            float top = cutPositionY * scale;
            dst.set(left, top, left + cutBitmap.getWidth() * scale, top + cutBitmap.getHeight() * scale);
            canvas.drawBitmap(cutBitmap, null, dst, paint);
        }
    }

    public interface ErrorCallback {
        void error(String errorMsg);
    }
}
