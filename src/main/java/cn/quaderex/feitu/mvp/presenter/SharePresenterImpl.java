/*
 * Sends one POST carrying every share option as a string parameter and hands the parsed
 * ShareDataBean to the view. An answer counts as usable only when it is a success and its bean has
 * a url; anything else, like a network failure, ends in view.error.
 */
package cn.quaderex.feitu.mvp.presenter;

import java.util.HashMap;
import java.util.Map;

import cn.quaderex.feitu.mvp.view.ShareView;
import cn.quaderex.feitu.presenter.contract.SharePresenterContract;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.model.entity.ShareDataBean;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.okhttp.callback.HttpCallback;
import cn.quaderex.overlay.TokenHelper;

/**
 * Creates a share link for a study. The request is tagged with the view (the share dialog).
 */
public class SharePresenterImpl implements SharePresenterContract {
    private final ShareView view;

    public SharePresenterImpl(ShareView view) {
        this.view = view;
    }

    @Override
    public void requestShareData(String studyType, String studyId, String userId, int limitHours, boolean anonymous,
                                 boolean encrypt, int studyHistory, String source, boolean train, String trainModel,
                                 boolean downloadDicom) {
        // The map is built here with the token alone instead of from TokenHelper.params(), so the
        // request carries only the parameters put below.
        Map<String, String> params = new HashMap<>();
        params.put("token", TokenHelper.getToken());
        params.put("userId", userId);
        params.put("studyType", studyType);
        params.put("studyId", studyId);
        // Numbers and flags are sent as text, e.g. limitHours 24 becomes "24" and anonymous true
        // becomes "true".
        params.put("limitHours", String.valueOf(limitHours));
        params.put("anonymous", String.valueOf(anonymous));
        params.put("encrypt", String.valueOf(encrypt));
        params.put("studyHistory", String.valueOf(studyHistory));
        // source and trainModel are put as given.
        params.put("source", source);
        params.put("train", String.valueOf(train));
        params.put("trainModel", trainModel);
        params.put("downloadDicom", String.valueOf(downloadDicom));
        HttpRequestManager.post(view, "api/share/create", params, new HttpCallback<Object>() {
            @Override
            protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
                // A non-success answer gives null here, so it falls into the same branch as a
                // result without a url.
                ShareDataBean shareData = TokenHelper.isSuccess(entity)
                        ? JsonUtils.fromJson(entity.getResult(), ShareDataBean.class) : null;
                if (shareData == null || shareData.getUrl() == null) {
                    // The server's message is shown in both cases, including a success answer that
                    // lacked a url.
                    return onFailure(entity.getMessage());
                }
                view.onShareDataLoaded(shareData);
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
