/*
 * Lets the film view start, issue and release diagnosis reports. writeReport, editReport and
 * auditReport each add their own keys to the shared study map and hand a path and a mode to
 * lockReport. lockReport posts the map and, on success, passes the parsed report, the mode and the
 * server message to onReportSaved. issueReport asks the view to refresh the study once the server
 * accepts, and unlockReport reduces any outcome to a single onUnlockResult call.
 */
package cn.quaderex.feitu.mvp.presenter.diagnosis;

import java.util.Map;

import cn.quaderex.feitu.mvp.view.diagnosis.OnFilmCallback;
import cn.quaderex.feitu.presenter.contract.diagnosis.ReportPresenter;
import cn.quaderex.model.entity.DiagnosisReportBean;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.okhttp.callback.HttpCallback;
import cn.quaderex.overlay.TokenHelper;

/**
 * Locks a diagnosis report for writing, editing or auditing and hands it to the report screen's
 * caller with the matching mode; issues a report and releases locks. Requests are tagged with the
 * view.
 */
public class ReportPresenterImpl implements ReportPresenter {
    /** Modes of the report screen, as the view passes them on. */
    private static final int TYPE_WRITE = 0;
    /**
     * Each lock call passes one of these unchanged to onReportSaved as saveType; for example,
     * auditReport gives 1.
     */
    private static final int TYPE_AUDIT = 1;
    private static final int TYPE_EDIT = 3;

    private final OnFilmCallback view;

    public ReportPresenterImpl(OnFilmCallback view) {
        this.view = view;
    }

    @Override
    public void writeReport(String studyUuid, String studyId, String hospitalCode) {
        Map<String, String> params = params(studyUuid, studyId);
        params.put("hospitalCode", hospitalCode);
        // Writing needs only the study and hospital keys, while edit and audit also add the series
        // and instance uuids.
        lockReport("api/diagnosis/write", params, TYPE_WRITE);
    }

    @Override
    public void editReport(String studyUuid, String studyId, String hospitalCode, String seriesUuid, String instanceUuid, String lockScene) {
        Map<String, String> params = params(studyUuid, studyId);
        params.put("hospitalCode", hospitalCode);
        params.put("seriesUuid", seriesUuid);
        params.put("instanceUuid", instanceUuid);
        // Only the edit path sends lockScene; audit does not.
        params.put("lockScene", lockScene);
        lockReport("api/diagnosis/edit", params, TYPE_EDIT);
    }

    @Override
    public void auditReport(String studyUuid, String studyId, String hospitalCode, String seriesUuid, String instanceUuid) {
        Map<String, String> params = params(studyUuid, studyId);
        params.put("hospitalCode", hospitalCode);
        params.put("seriesUuid", seriesUuid);
        params.put("instanceUuid", instanceUuid);
        lockReport("api/diagnosis/audit", params, TYPE_AUDIT);
    }

    @Override
    public void issueReport(String studyUuid, String studyId) {
        HttpRequestManager.post(view, "api/diagnosis/issue", params(studyUuid, studyId), new HttpCallback<Object>() {
            @Override
            protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
                if (TokenHelper.isSuccess(entity)) {
                    // Issuing only triggers onStudyRefresh; the answer's result is not read.
                    view.onStudyRefresh();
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

    /** A failed unlock only answers false, so the page keeps its content. */
    @Override
    public void unlockReport(String seriesUuid, String studyId, String hospitalCode, String studyUuid, String lockScene) {
        Map<String, String> params = params(studyUuid, studyId);
        params.put("seriesUuid", seriesUuid);
        params.put("hospitalCode", hospitalCode);
        params.put("lockScene", lockScene);
        HttpRequestManager.post(view, "api/diagnosis/unlock", params, new HttpCallback<Object>() {
            @Override
            protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
                // isSuccess is passed straight through, so a refused answer also gives false, and
                // neither case shows a message.
                view.onUnlockResult(TokenHelper.isSuccess(entity));
                return true;
            }

            @Override
            protected boolean onFailure(String message) {
                view.onUnlockResult(false);
                return true;
            }
        });
    }

    /**
     * saveType is captured by the anonymous callback and passed back untouched.
     */
    private void lockReport(String path, Map<String, String> params, final int saveType) {
        HttpRequestManager.post(view, path, params, new HttpCallback<Object>() {
            @Override
            protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
                if (TokenHelper.isSuccess(entity)) {
                    // The report is parsed only for accepted answers; a refused or failed lock
                    // reaches the view only through error, without onReportSaved.
                    DiagnosisReportBean report = JsonUtils.fromJson(entity.getResult(), DiagnosisReportBean.class);
                    view.onReportSaved(report, saveType, entity.getMessage());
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

    /**
     * Both keys are always put, null or not, unlike the helper in DetailPresenterImpl, which skips
     * null values.
     */
    private Map<String, String> params(String studyUuid, String studyId) {
        Map<String, String> params = TokenHelper.params();
        params.put("studyUuid", studyUuid);
        params.put("studyId", studyId);
        return params;
    }
}
