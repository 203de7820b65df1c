/*
 * Stores the attention search's hospital code and classification id as strings in PrefsUtils'
 * default file, so PrefsUtils.init must have run first. Each getter returns "" when nothing was
 * saved, so callers test for an empty string, not null.
 */
package cn.quaderex.overlay;

/**
 * The hospital and classification last chosen on the attention search screen.
 */
public class SearchPreferences {
    private static final String KEY_HOSPITAL = "search_attention_hospital";
    private static final String KEY_CLASSIFY = "search_attention_classify";

    public static void saveHospitalCode(String hospitalCode) {
        PrefsUtils.putString(KEY_HOSPITAL, hospitalCode);
    }

    public static String getHospitalCode() {
        return PrefsUtils.getString(KEY_HOSPITAL, "");
    }

    public static void saveClassifyId(String classifyId) {
        PrefsUtils.putString(KEY_CLASSIFY, classifyId);
    }

    public static String getClassifyId() {
        return PrefsUtils.getString(KEY_CLASSIFY, "");
    }
}
