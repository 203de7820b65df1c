/*
 * Fetches a study's additions for a StudyDetailView between attachView and detachView.
 * loadAdditions sends GET api/study/additions with the hospital code and study uuid. A success
 * answer goes to showAdditionInfo; a non-success answer or a failure goes to error. attachView
 * must come first, since answers that arrive while no view is set are dropped.
 */
package cn.quaderex.feitu.mvp.presenter;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import cn.quaderex.feitu.presenter.contract.AdditionContract;
import cn.quaderex.feitu.presenter.contract.StudyDetailView;
import cn.quaderex.model.entity.AdditionInfoBean;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.okhttp.callback.HttpCallback;
import cn.quaderex.overlay.TokenHelper;

/**
 * Loads the additions of a study. Requests are tagged with the presenter, so detachView can
 * cancel the ones still running.
 */
public class AdditionPresenter implements AdditionContract {
    /**
     * Read when an answer arrives, not when the request is sent, so detaching silences answers
     * already in flight.
     */
    private StudyDetailView view;

    @Override
    public void attachView(StudyDetailView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        // Cleared before cancelling, so any answer still delivered finds null and is ignored.
        view = null;
        HttpRequestManager.cancelRequests(this);
    }

    @Override
    public void loadAdditions(String hospitalCode, String studyUuid) {
        Map<String, String> params = TokenHelper.params();
        params.put("hospitalCode", hospitalCode);
        params.put("studyUuid", studyUuid);
        HttpRequestManager.get(this, "api/study/additions", params, new HttpCallback<Object>() {
            @Override
            protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
                // Answers after detachView are dropped and counted as handled.
                if (view == null) {
                    return true;
                }
                if (TokenHelper.isSuccess(entity)) {
                    List<AdditionInfoBean> additions = JsonUtils.fromJson(entity.getResult(),
                            new TypeToken<List<AdditionInfoBean>>() {
                            }.getType());
                    // The parsed list is passed on without a null check.
                    view.showAdditionInfo(additions);
                } else {
                    view.error(entity.getMessage());
                }
                return true;
            }

            @Override
            protected boolean onFailure(String message) {
                // Same guard as onSuccess: a failure after detachView is ignored.
                if (view != null) {
                    view.error(message);
                }
                return true;
            }
        });
    }
}
