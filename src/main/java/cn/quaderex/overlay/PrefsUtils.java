package cn.quaderex.overlay;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences: the default file for the display switches and saved strings, and
 * named files (such as "app_setting") read and written with their value's own type.
 */
public class PrefsUtils {
    /** When set, AppController wipes caches, preferences and databases at start. */
    public static final String debugKey = "debug_clear_data";
    private static final String DEFAULT_FILE = "feitu_prefs";
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private static SharedPreferences prefs(String file) {
        return appContext.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs(DEFAULT_FILE).getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs(DEFAULT_FILE).edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs(DEFAULT_FILE).getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs(DEFAULT_FILE).edit().putString(key, value).apply();
    }

    /** Reads a value of the default's type (Boolean, Long, Integer, Float or String). */
    @SuppressWarnings("unchecked")
    public static <T> T get(String file, String key, T defValue) {
        SharedPreferences sp = prefs(file);
        if (!sp.contains(key)) {
            return defValue;
        }
        Object value = sp.getAll().get(key);
        if (defValue != null && value != null && !defValue.getClass().isInstance(value)) {
            return defValue;
        }
        return (T) value;
    }

    public static void put(String file, String key, Object value) {
        SharedPreferences.Editor editor = prefs(file).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        editor.apply();
    }
}
