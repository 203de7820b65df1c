/*
 * Sends one GET for a hospital's settings and hands the answer to whichever view the constructor
 * kept. At most one of the two view fields is set, and that view is also the request tag. A report
 * view gets the result converted from a Gson tree to an org.json JSONObject; a study view gets
 * only the fileHost entry, through setGrpcAddress.
 */
package cn.quaderex.feitu.mvp.presenter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import cn.quaderex.feitu.mvp.view.PatientInfoView;
import cn.quaderex.feitu.mvp.view.ReportView;
import cn.quaderex.feitu.presenter.contract.ReportInfoPresenterContract;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.okhttp.callback.HttpCallback;
import cn.quaderex.overlay.TokenHelper;

/**
 * Loads a hospital's settings (GET api/hospital/config). A report screen gets them whole; a study
 * screen, built with withFileHost, gets the hospital's image file host.
 */
public class ReportInfoPresenter implements ReportInfoPresenterContract {
    private final ReportView reportView;
    private final PatientInfoView studyView;

    public ReportInfoPresenter(ReportView view) {
        this.reportView = view;
        this.studyView = null;
    }

    public ReportInfoPresenter(PatientInfoView view, boolean withFileHost) {
        this.reportView = null;
        // With withFileHost false both fields stay null, so the request goes out with a null tag
        // and its answer reaches no view.
        this.studyView = withFileHost ? view : null;
    }

    @Override
    public void loadHospitalConfig(String hospitalCode) {
        Map<String, String> params = TokenHelper.params();
        params.put("hospitalCode", hospitalCode);
        Object tag = reportView != null ? reportView : studyView;
        HttpRequestManager.get(tag, "api/hospital/config", params, new HttpCallback<Object>() {
            @Override
            protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
                // A non-success answer, or a result that is missing or not a JSON object, is
                // treated as a failure with the server's message.
                if (!TokenHelper.isSuccess(entity) || entity.getResult() == null || !entity.getResult().isJsonObject()) {
                    return onFailure(entity.getMessage());
                }
                if (reportView != null) {
                    try {
                        // The Gson tree is reparsed from its text; a parse error ends in onFailure
                        // with a fixed message.
                        reportView.onReportInfo(new JSONObject(entity.getResult().toString()));
                    } catch (JSONException e) {
                        return onFailure("数据异常");
                    }
                } else if (studyView != null && entity.getResult().getAsJsonObject().has("fileHost")) {
                    studyView.setGrpcAddress(entity.getResult().getAsJsonObject().get("fileHost").getAsString());
                }
                return true;
            }

            @Override
            protected boolean onFailure(String message) {
                if (reportView != null) {
                    reportView.error(message);
                } else if (studyView != null) {
                    studyView.error(message);
                }
                return true;
            }
        });
    }
}
