package cn.quaderex.overlay;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.quaderex.feitu.user.UserInfoBean;
import cn.quaderex.feitu.user.UserShared;
import cn.quaderex.model.entity.ResponseEntity;

/**
 * The signed-in user's token and id, read from the saved user, and the server's success check.
 */
public class TokenHelper {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static String getToken() {
        UserInfoBean user = appContext == null ? null : UserShared.getUserInfo(appContext);
        return user == null ? "" : user.getToken();
    }

    public static String getUserId() {
        UserInfoBean user = appContext == null ? null : UserShared.getUserInfo(appContext);
        return user == null ? "" : user.getUserId();
    }

    /** A new parameter map for a request, holding the signed-in user's token and id. */
    public static Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("userId", getUserId());
        return params;
    }

    public static boolean isSuccess(ResponseEntity entity) {
        return entity != null && entity.getCode() == ResponseEntity.CODE_SUCCESS;
    }
}
