/*
 * Posts the take-over of a study by its uuid and id, tagged with the film view, and reports the
 * outcome to that view. An accepted answer gives onReceiveSuccess, a refused one gives error with
 * the server message, and a failure gives error with the failure message.
 */
package cn.quaderex.feitu.mvp.presenter.diagnosis;

import java.util.Map;

import cn.quaderex.feitu.mvp.view.diagnosis.OnFilmCallback;
import cn.quaderex.feitu.presenter.contract.diagnosis.ReceivePresenter;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.okhttp.callback.HttpCallback;
import cn.quaderex.overlay.TokenHelper;

/**
 * Sends the receiving doctor's take-over of a study. Requests are tagged with the view.
 */
public class ReceivePresenterImpl implements ReceivePresenter {
    private final OnFilmCallback view;

    public ReceivePresenterImpl(OnFilmCallback view) {
        this.view = view;
    }

    @Override
    public void receiveStudy(String studyUuid, String studyId) {
        Map<String, String> params = TokenHelper.params();
        params.put("studyUuid", studyUuid);
        params.put("studyId", studyId);
        HttpRequestManager.post(view, "api/diagnosis/receive", params, new HttpCallback<Object>() {
            @Override
            protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
                // No other callback fires on a refusal or failure, so the view gets either
                // onReceiveSuccess or exactly one error.
                if (TokenHelper.isSuccess(entity)) {
                    view.onReceiveSuccess();
                } else {
                    view.error(entity.getMessage());
                }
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
