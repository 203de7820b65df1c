/*
 * Fetches the photo address for a photo key through a GET tagged with the view, and passes it, or
 * null, to showUserPhoto. Empty keys are answered locally without a request.
 */
package cn.quaderex.feitu.mvp.presenter;

import android.text.TextUtils;

import java.util.Map;

import cn.quaderex.feitu.mvp.view.UserInfoView;
import cn.quaderex.feitu.presenter.contract.UserInfoPresenterContract;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.okhttp.callback.HttpCallback;
import cn.quaderex.overlay.TokenHelper;

/**
 * Resolves the user's photo key to the address of the image. A user without a photo gets null,
 * so the screen shows its default picture.
 */
public class UserInfoPresenter implements UserInfoPresenterContract {
    private final UserInfoView view;

    public UserInfoPresenter(UserInfoView view) {
        this.view = view;
    }

    @Override
    public void loadPhoto(String photoKey) {
        // TextUtils.isEmpty covers both null and "", so neither reaches the server.
        if (TextUtils.isEmpty(photoKey)) {
            view.showUserPhoto(null);
            return;
        }
        Map<String, String> params = TokenHelper.params();
        params.put("photoKey", photoKey);
        HttpRequestManager.get(view, "api/user/photo", params, new HttpCallback<Object>() {
            @Override
            protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
                // A refused answer goes through onFailure, which only shows the message;
                // showUserPhoto is not called on this path or on a transport failure.
                if (!TokenHelper.isSuccess(entity)) {
                    return onFailure(entity.getMessage());
                }
                // A missing or JSON-null result maps to null instead of calling getAsString on it.
                view.showUserPhoto(entity.getResult() == null || entity.getResult().isJsonNull()
                        ? null : entity.getResult().getAsString());
                return true;
            }

            @Override
            protected boolean onFailure(String message) {
                view.error(message);
                return true;
            }
        });
    }
}
