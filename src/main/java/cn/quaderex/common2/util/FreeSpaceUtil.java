package cn.quaderex.common2.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Free space of the internal storage that holds the app's data.
 */
public class FreeSpaceUtil {

    /** Bytes available to the app on internal storage, or -1 when it cannot be read. */
    public static long getAvailableSize() {
        Context context = AppInitializer.getContext();
        File dir = context != null ? context.getFilesDir() : Environment.getDataDirectory();
        if (dir == null || !dir.exists()) {
            return -1;
        }
        // File.getUsableSpace asks the file system (statvfs) for the bytes this app may still use.
        return dir.getUsableSpace();
    }
}
