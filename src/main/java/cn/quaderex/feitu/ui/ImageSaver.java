/*
 * Writes a bitmap as a PNG into a "WatermarkScreenshots" folder under the public pictures
 * directory, registers it with the MediaStore, and returns the content URI. On Android 10 and
 * later the MediaStore row is inserted first with a relative path, and the stream comes from the
 * content resolver. On older versions the folder is created on disk, the row records the file's
 * absolute path, and the file is written directly. After an IOException any inserted row is
 * deleted, and the stream is closed whenever one was opened.
 */
package cn.quaderex.feitu.ui;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片保存工具类
 */
public class ImageSaver {

    /**
     * 保存Bitmap到相册
     *
     * @param context  上下文
     * @param bitmap   要保存的图片
     * @param fileName 文件名（不需要加扩展名）
     * @return 保存成功返回图片URI，失败返回null
     */
    public static Uri saveBitmapToGallery(Context context, Bitmap bitmap, String fileName) {
        // A recycled bitmap cannot be compressed, so null input or a recycled bitmap returns null
        // before anything is inserted.
        if (context == null || bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        // 如果文件名为空，使用默认名称
        if (TextUtils.isEmpty(fileName)) {
            // The fallback name uses the current millisecond count, and ".png" is appended below.
            fileName = "WATERMARK_" + System.currentTimeMillis();
        }

        // 准备ContentValues
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".png");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        // DATE_ADDED is stored in seconds, so the milliseconds are divided by 1000; for example
        // 1234567 ms becomes 1234.
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);

        Uri imageUri = null;
        OutputStream outputStream = null;

        try {
            // Android 10+ 使用新的分区存储API
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + "/WatermarkScreenshots");

                // 插入到MediaStore
                imageUri = context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                // insert can return null; the stream then stays null and the method falls through
                // to return null.
                if (imageUri != null) {
                    outputStream = context.getContentResolver().openOutputStream(imageUri);
                }
            } else {
                // Android 10以下使用传统方式
                File directory = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "WatermarkScreenshots");

                if (!directory.exists()) {
                    if (!directory.mkdirs()) {
                        return null;
                    }
                }

                File file = new File(directory, fileName + ".png");
                // The row is inserted before the file has any content, and the path is recorded in
                // the DATA column.
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());

                // 插入到MediaStore
                imageUri = context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                outputStream = new FileOutputStream(file);
            }

            // On the legacy path the returned URI is whatever insert gave back, so it can be null
            // even though the file was written.
            if (outputStream != null) {
                // 压缩并写入图片
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
                return imageUri;
            }

        } catch (IOException e) {
            e.printStackTrace();

            // 清理失败的URI
            if (imageUri != null) {
                // Removes the MediaStore row so the gallery is not left with an entry for an image
                // that was never completely written.
                context.getContentResolver().delete(imageUri, null, null);
            }
        } finally {
            // Errors while closing are ignored, so they do not replace the result already chosen.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                // 关闭失败时忽略
            }
        }

        return null;
    }
}
