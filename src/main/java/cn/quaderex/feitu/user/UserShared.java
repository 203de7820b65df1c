/*
 * Stores the signed-in user as one JSON string under a single key of a private preferences file
 * and reads it back. It also answers whether a hospital code is among the user's authorised codes
 * or in any of the user's area hospital lists. getUserInfo and saveUserInfo share only that file
 * and key.
 */
package cn.quaderex.feitu.user;

import android.content.Context;

import java.util.List;

import cn.quaderex.okhttp.JsonUtils;

/**
 * The signed-in user, kept as JSON in the app's preferences.
 */
public class UserShared {
    private static final String FILE = "user_shared";
    private static final String KEY_USER = "user_info";

    /**
     * Returns null when nothing has been saved yet; otherwise the stored JSON is parsed afresh on
     * each call.
     */
    public static UserInfoBean getUserInfo(Context context) {
        String json = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(KEY_USER, null);
        return json == null ? null : JsonUtils.fromJson(json, UserInfoBean.class);
    }

    /**
     * commit writes before returning, so a getUserInfo right after sees the new user.
     */
    public static void saveUserInfo(Context context, UserInfoBean user) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
                .putString(KEY_USER, JsonUtils.toJson(user)).commit();
    }

    /** Whether the hospital is one the user is authorised for. */
    public static boolean includedInAuthHospitals(String hospitalCode, UserInfoBean user) {
        // user must not be null; a missing code list counts as not authorised.
        List<String> codes = user.getAuthHospitals();
        return codes != null && codes.contains(hospitalCode);
    }

    /** Whether the hospital lies in one of the user's areas. */
    public static boolean includedInAreaHospitals(String hospitalCode, UserInfoBean user) {
        if (user.getAreaHospitals() == null) {
            return false;
        }
        for (UserInfoBean.AreaHospitalsBean area : user.getAreaHospitals()) {
            if (area.getAreaHospitalList() == null) {
                continue;
            }
            for (UserInfoBean.AreaHospitalsBean.AreaHospitalListBean hospital : area.getAreaHospitalList()) {
                // equals is called on hospitalCode, so it must not be null once any hospital is
                // reached; areas without a list are skipped.
                if (hospitalCode.equals(hospital.getHospitalCode())) {
                    return true;
                }
            }
        }
        return false;
    }
}
