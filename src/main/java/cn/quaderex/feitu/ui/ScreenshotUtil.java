/*
 * Captures the activity's decor view through its drawing cache and copies the image into a mutable
 * bitmap. When the watermark text is non-empty, it tiles that text across the copy on a canvas
 * rotated by -22 degrees around the centre. Alternate rows are shifted by half a step, and the
 * tiled area is enlarged so the rotated grid still covers the corners. Returns null if there is no
 * window or the cache yields no bitmap.
 */
package cn.quaderex.feitu.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * 截图工具类
 */
public class ScreenshotUtil {

    /**
     * 截取当前Activity的屏幕并添加水印
     *
     * @param activity  需要截图的Activity
     * @param watermark 水印文字
     * @return 添加水印后的Bitmap
     */
    public static Bitmap captureWithWatermark(Activity activity, String watermark) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }

        // 获取根视图
        View rootView = activity.getWindow().getDecorView().getRootView();
        // The cache must be enabled and built before getDrawingCache returns a bitmap.
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache(true);

        // 获取截图
        Bitmap screenshot = rootView.getDrawingCache();
        if (screenshot == null) {
            rootView.setDrawingCacheEnabled(false);
            return null;
        }

        // 创建可编辑的副本
        Bitmap watermarkedBitmap = screenshot.copy(screenshot.getConfig(), true);
        rootView.setDrawingCacheEnabled(false);

        // 添加水印
        if (watermark != null && !watermark.isEmpty()) {
            Canvas canvas = new Canvas(watermarkedBitmap);
            
            // 计算水印文字所需区域，旋转后用于平铺间距，避免重叠
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.parseColor("#80999999"));
            textPaint.setTextSize(28);
            // setAlpha replaces the alpha from the colour above, so the text is drawn at alpha 40
            // of 255.
            textPaint.setAlpha(40);

            Rect bounds = new Rect();
            textPaint.getTextBounds(watermark, 0, watermark.length(), bounds);
            float textWidth = bounds.width();
            float textHeight = bounds.height();

            // 适当留白，旋转平铺时有间距
            float paddingX = 120f;
            float paddingY = 160f;
            float stepX = textWidth + paddingX;
            float stepY = textHeight + paddingY;

            int width = watermarkedBitmap.getWidth();
            int height = watermarkedBitmap.getHeight();
            double diagonal = Math.sqrt(width * width + height * height);
            // 扩大绘制范围以覆盖旋转后的空白
            float extra = (float) ((diagonal - Math.min(width, height)) / 2.0 + Math.max(stepX, stepY));
            float rotationDegrees = -22f;
            canvas.save();
            // Rotation around the centre keeps the tiled grid centred on the image.
            canvas.rotate(rotationDegrees, width / 2f, height / 2f);
            
            // 平铺水印，错位排布
            boolean offsetRow = false;
            for (float y = -extra; y < height + extra; y += stepY) {
                // Every second row starts half a horizontal step to the right, giving a staggered
                // pattern.
                float rowOffset = offsetRow ? stepX / 2f : 0f;
                for (float x = -extra; x < width + extra; x += stepX) {
                    canvas.drawText(watermark, x + rowOffset, y, textPaint);
                }
                offsetRow = !offsetRow;
            }
            canvas.restore();
        }

        // With null or empty watermark text, the plain copy is returned.
        return watermarkedBitmap;
    }
}
