package cn.quaderex.overlay;

import android.content.Context;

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

    public static boolean isSuccess(ResponseEntity entity) {
        return entity != null && entity.getCode() == ResponseEntity.CODE_SUCCESS;
    }
}
