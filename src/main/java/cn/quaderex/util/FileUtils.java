package cn.quaderex.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's file places and file work. init(context) must run first (AppController does it): it
 * sets the app cache dirs, the pdf dir for downloaded reports and the temp dir.
 */
public class FileUtils {

    /** Downloaded report PDFs, under the app's files dir. */
    public static File pdfDir;
    /** Scratch files, emptied at each start by clearTemp. */
    public static File tempDir;
    private static File cacheDir;
    private static File externalCacheDir;

    public static void init(Context context) {
        cacheDir = context.getCacheDir();
        externalCacheDir = context.getExternalCacheDir();
        pdfDir = new File(context.getFilesDir(), "pdf");
        tempDir = new File(cacheDir, "temp");
        ensureDirectories();
    }

    public static void ensureDirectories() {
        if (pdfDir != null) {
            pdfDir.mkdirs();
        }
        if (tempDir != null) {
            tempDir.mkdirs();
        }
    }

    /** Writes bytes to file, replacing it; returns false (and leaves no partial file) on failure. */
    public static boolean writeBytes(byte[] bytes, File file) {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            file.delete();
            return false;
        }
    }

    /** Deletes everything inside dir, keeping dir itself. A null or missing dir is left alone. */
    public static void clearDir(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                clearDir(f);
            }
            f.delete();
        }
    }

    public static void clearTemp() {
        clearDir(tempDir);
    }

    /** Bytes held in the app's internal and external cache dirs. */
    public static long getCacheSize() {
        return sizeOf(cacheDir) + sizeOf(externalCacheDir);
    }

    private static long sizeOf(File file) {
        if (file == null) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += sizeOf(f);
            }
        }
        return size;
    }
}
