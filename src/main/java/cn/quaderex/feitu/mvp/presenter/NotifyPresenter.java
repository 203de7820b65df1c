package cn.quaderex.feitu.mvp.presenter;

import java.util.Map;

import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.okhttp.callback.HttpCallback;
import cn.quaderex.overlay.TokenHelper;

/**
 * Tells the server that the user has been shown the list's notice, so it is not sent again.
 * Nothing waits for the answer.
 */
public class NotifyPresenter {

    public void markNotifyShown() {
        Map<String, String> params = TokenHelper.params();
        HttpRequestManager.post(this, "api/notify/shown", params, new HttpCallback<Object>() {
            @Override
            protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
                return TokenHelper.isSuccess(entity);
            }
        });
    }
}
