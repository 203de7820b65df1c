/*
 * Gathers the requests behind one study page. Patient details, the study detail, its diagnosis
 * reports and additional information are fetched here. Series, icons, images, the application form
 * and image restore are forwarded to a StudyPresenterImpl made from the same view. Every request
 * here starts from the params helper, which adds hospitalCode and studyUuid only when they are
 * non-null. Most answers pass through the private Answer callback, whose onResult runs only for
 * accepted answers with a present result; patient details use their own callback, which ends with
 * onComplete on every outcome.
 */
package cn.quaderex.feitu.mvp.presenter.diagnosis;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.feitu.mvp.presenter.StudyPresenterImpl;
import cn.quaderex.feitu.mvp.view.diagnosis.OnImageCallback;
import cn.quaderex.feitu.mvp.view.diagnosis.OnPatInfoCallback;
import cn.quaderex.feitu.presenter.contract.IPatientInfoPresenter;
import cn.quaderex.feitu.presenter.contract.StudyDetailView;
import cn.quaderex.feitu.presenter.contract.diagnosis.DetailPresenter;
import cn.quaderex.model.entity.AdditionInfoBean;
import cn.quaderex.model.entity.DiagnosisReportBean;
import cn.quaderex.model.entity.PatDetailInfoBean;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.okhttp.callback.HttpCallback;
import cn.quaderex.overlay.TokenHelper;

/**
 * Loads the remote-diagnosis study page. The view answers the patient-info, report and study
 * callbacks; requests are tagged with it.
 */
public class DetailPresenterImpl implements DetailPresenter {
    /**
     * The three fields hold the same object under three interfaces. Each request is tagged with,
     * and reports to, the interface its callback uses.
     */
    private final OnPatInfoCallback patInfoView;
    private final OnImageCallback reportView;
    private final StudyDetailView studyView;
    /** The series, icon, image, form and restore requests, shared with the PACS study page. */
    private final StudyPresenterImpl study;

    /**
     * The intersection bound accepts a view object only if it implements all three callback
     * interfaces at once.
     */
    public <V extends OnPatInfoCallback & OnImageCallback & StudyDetailView> DetailPresenterImpl(V view) {
        this.patInfoView = view;
        this.reportView = view;
        this.studyView = view;
        // The delegate is given the same view, so forwarded requests are tied to this page as
        // well.
        this.study = StudyPresenterImpl.forStudyView(view);
    }

    @Override
    public void loadPatDetailInfo(String hospitalCode, String studyUuid, String studyId) {
        Map<String, String> params = params(hospitalCode, studyUuid);
        params.put("studyId", studyId);
        HttpRequestManager.get(patInfoView, "api/patient/detail", params, new HttpCallback<Object>() {
            @Override
            protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
                if (TokenHelper.isSuccess(entity)) {
                    patInfoView.onPatInfoLoaded(JsonUtils.fromJson(entity.getResult(), PatDetailInfoBean.class));
                } else {
                    patInfoView.error(entity.getMessage());
                }
                // onComplete follows both the loaded and the refused answer, and the transport
                // failure below, so every outcome ends with it.
                patInfoView.onComplete();
                return true;
            }

            @Override
            protected boolean onFailure(String message) {
                patInfoView.error(message);
                patInfoView.onComplete();
                return true;
            }
        });
    }

    @Override
    public void loadStudyDetail(String studyUuid, String studyId, String hospitalCode) {
        Map<String, String> params = params(hospitalCode, studyUuid);
        params.put("studyId", studyId);
        HttpRequestManager.get(studyView, "api/diagnosis/detail", params, new Answer() {
            @Override
            void onResult(ResponseEntity entity) {
                studyView.showStudyDetail(JsonUtils.fromJson(entity.getResult(), SeriesEntity.class));
            }
        });
    }

    @Override
    public void loadSeries(String studyId, String studyUuid, String hospitalCode) {
        // Forwarded as is; the delegate takes the arguments in the order hospitalCode, studyUuid,
        // studyId.
        study.loadSeries(hospitalCode, studyUuid, studyId);
    }

    @Override
    public void loadReports(String reportSeriesUuid, String hospitalCode) {
        // A null studyUuid makes the helper leave that key out, so this request adds only
        // hospitalCode and seriesUuid to the TokenHelper base map.
        Map<String, String> params = params(hospitalCode, null);
        params.put("seriesUuid", reportSeriesUuid);
        HttpRequestManager.get(reportView, "api/diagnosis/reports", params, new Answer() {
            @Override
            void onResult(ResponseEntity entity) {
                List<DiagnosisReportBean> reports = JsonUtils.fromJson(entity.getResult(),
                        new TypeToken<List<DiagnosisReportBean>>() {
                        }.getType());
                reportView.showReports(reports);
            }
        });
    }

    @Override
    public void loadImageList(SeriesEntity.ImageSeriesBean series, String hospitalCode, String studyUuid) {
        study.loadImageJpeg(series, hospitalCode, studyUuid);
    }

    @Override
    public void loadSeriesIcon(String iconKey, String hospitalCode, String studyUuid, String seriesUuid, String seriesId, String downloadDomain, String urlReplaceStr) {
        study.loadIcon(iconKey, hospitalCode, studyUuid, seriesUuid, seriesId, downloadDomain, urlReplaceStr);
    }

    @Override
    public void restore(ArrayList<IPatientInfoPresenter.Restore> restores, SeriesEntity.ImageSeriesBean series) {
        study.restoreImage(restores, series);
    }

    @Override
    public void loadApplicationForm(SeriesEntity study) {
        // The parameter named study hides the field, so this. is needed to reach the delegate.
        this.study.loadApplicationForm(study);
    }

    @Override
    public void loadAdditionInfo(SeriesEntity study) {
        // Hospital code, study uuid and study id are read from the given SeriesEntity rather than
        // passed separately.
        Map<String, String> params = params(study.getHospitalCode(), study.getStudyUuid());
        params.put("studyId", study.getStudyId());
        HttpRequestManager.get(studyView, "api/study/additions", params, new Answer() {
            @Override
            void onResult(ResponseEntity entity) {
                List<AdditionInfoBean> additions = JsonUtils.fromJson(entity.getResult(),
                        new TypeToken<List<AdditionInfoBean>>() {
                        }.getType());
                studyView.showAdditionInfo(additions);
            }
        });
    }

    /**
     * Starts from TokenHelper.params(), and a null argument leaves its key out. For example,
     * params("H1", null) adds only hospitalCode.
     */
    private Map<String, String> params(String hospitalCode, String studyUuid) {
        Map<String, String> params = TokenHelper.params();
        if (hospitalCode != null) {
            params.put("hospitalCode", hospitalCode);
        }
        if (studyUuid != null) {
            params.put("studyUuid", studyUuid);
        }
        return params;
    }

    /** Hands a successful answer with a result to onResult and any error message to the view. */
    private abstract class Answer extends HttpCallback<Object> {
        /**
         * Called only for answers TokenHelper accepts whose result is present and not JSON null.
         */
        abstract void onResult(ResponseEntity entity);

        @Override
        protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
            if (!TokenHelper.isSuccess(entity)) {
                studyView.error(entity.getMessage());
            } else if (entity.getResult() != null && !entity.getResult().isJsonNull()) {
                onResult(entity);
            }
            return true;
        }

        @Override
        protected boolean onFailure(String message) {
            studyView.error(message);
            return true;
        }
    }
}
