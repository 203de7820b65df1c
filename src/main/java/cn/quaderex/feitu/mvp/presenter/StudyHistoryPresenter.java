/*
 * Both loads send a GET with the same parameters built by params and share Answer, which passes a
 * success to the request's step and errors to view.error. StudyPresenterImpl.loadStudyHistory
 * builds one of these with its patient view, so history for the study page also arrives through
 * showStudyHistory.
 */
package cn.quaderex.feitu.mvp.presenter;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import cn.quaderex.feitu.mvp.view.ImageListView;
import cn.quaderex.feitu.presenter.contract.StudyHistoryContract;
import cn.quaderex.model.entity.PatDetailInfoBean;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.model.entity.StudyHistoryBean;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.okhttp.callback.HttpCallback;
import cn.quaderex.overlay.TokenHelper;

/**
 * Loads a patient's detail record and study history for the view; requests are tagged with it.
 */
public class StudyHistoryPresenter implements StudyHistoryContract {
    /**
     * Receiver of every callback and tag of every request.
     */
    private final ImageListView view;

    public StudyHistoryPresenter(ImageListView view) {
        this.view = view;
    }

    @Override
    public void loadPatDetailInfo(String hospitalCode, String studyUuid, String studyTime) {
        HttpRequestManager.get(view, "api/patient/detail", params(hospitalCode, studyUuid, studyTime), new Answer() {
            @Override
            void onResult(ResponseEntity entity) {
                view.onPatInfoLoaded(JsonUtils.fromJson(entity.getResult(), PatDetailInfoBean.class));
            }
        });
    }

    @Override
    public void loadStudyHistory(String hospitalCode, String studyUuid, String studyTime) {
        HttpRequestManager.get(view, "api/study/history", params(hospitalCode, studyUuid, studyTime), new Answer() {
            @Override
            void onResult(ResponseEntity entity) {
                // The result is a JSON array of history entries, parsed with a TypeToken for the
                // list type.
                List<StudyHistoryBean> history = JsonUtils.fromJson(entity.getResult(),
                        new TypeToken<List<StudyHistoryBean>>() {
                        }.getType());
                view.showStudyHistory(history);
            }
        });
    }

    /**
     * hospitalCode and studyUuid are always put, even when null; studyTime is added only when
     * given, so a null time sends no studyTime key.
     */
    private Map<String, String> params(String hospitalCode, String studyUuid, String studyTime) {
        Map<String, String> params = TokenHelper.params();
        params.put("hospitalCode", hospitalCode);
        params.put("studyUuid", studyUuid);
        if (studyTime != null) {
            params.put("studyTime", studyTime);
        }
        return params;
    }

    /** A successful answer goes to onResult and any error to the view. */
    private abstract class Answer extends HttpCallback<Object> {
        abstract void onResult(ResponseEntity entity);

        @Override
        protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
            // Unlike the SignaturePresenter version, a success is passed on even when its result
            // is null.
            if (TokenHelper.isSuccess(entity)) {
                onResult(entity);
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
    }
}
