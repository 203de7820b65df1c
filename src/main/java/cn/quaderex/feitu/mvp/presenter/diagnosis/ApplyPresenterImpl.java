/*
 * Serves a diagnosis request screen with two requests. A GET lists the hospitals that can receive
 * requests from the caller's own hospital, and a POST files the request for a study with one of
 * them. Both go through the private Answer callback, which splits each reply into a success branch
 * written per call and a shared error path to the view.
 */
package cn.quaderex.feitu.mvp.presenter.diagnosis;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import cn.quaderex.feitu.mvp.view.diagnosis.ApplyView;
import cn.quaderex.feitu.presenter.contract.diagnosis.ApplyPresenter;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.model.entity.SearchHospitalBean;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.okhttp.callback.HttpCallback;
import cn.quaderex.overlay.TokenHelper;

/**
 * Searches the hospitals that receive diagnosis requests and sends a request. Requests are tagged
 * with the view.
 */
public class ApplyPresenterImpl implements ApplyPresenter {
    private final ApplyView view;

    public ApplyPresenterImpl(ApplyView view) {
        this.view = view;
    }

    @Override
    public void searchHospitals(String ownHospitalCode) {
        Map<String, String> params = TokenHelper.params();
        params.put("hospitalCode", ownHospitalCode);
        HttpRequestManager.get(view, "api/hospital/receivers", params, new Answer() {
            @Override
            void onResult(ResponseEntity entity) {
                // A TypeToken subclass carries the generic type List<SearchHospitalBean> past
                // erasure, so JsonUtils can build the typed list.
                List<SearchHospitalBean> hospitals = JsonUtils.fromJson(entity.getResult(),
                        new TypeToken<List<SearchHospitalBean>>() {
                        }.getType());
                view.showHospitals(hospitals);
            }
        });
    }

    @Override
    public void applyDiagnosis(String studyUuid, String receiverHospitalCode, String studyId, boolean isEmergency, String description) {
        Map<String, String> params = TokenHelper.params();
        params.put("studyUuid", studyUuid);
        params.put("receiverHospitalCode", receiverHospitalCode);
        params.put("studyId", studyId);
        // The flag is sent as "1" for an emergency and "0" otherwise.
        params.put("emergency", isEmergency ? "1" : "0");
        params.put("description", description);
        HttpRequestManager.post(view, "api/diagnosis/apply", params, new Answer() {
            @Override
            void onResult(ResponseEntity entity) {
                view.onApplySuccess();
            }
        });
    }

    /** Hands a successful answer to onResult and any error message to the view. */
    private abstract class Answer extends HttpCallback<Object> {
        /**
         * Runs only for answers TokenHelper accepts. Unlike the Answer in DetailPresenterImpl, it
         * is called even when the result is null.
         */
        abstract void onResult(ResponseEntity entity);

        @Override
        protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
            if (TokenHelper.isSuccess(entity)) {
                onResult(entity);
            } else {
                // A refused answer shows its message and skips onResult, so the view gets no list
                // and no success call.
                view.error(entity.getMessage());
            }
            return true;
        }

        @Override
        protected boolean onFailure(String message) {
            view.error(message);
            return true;
        }
    }
}
