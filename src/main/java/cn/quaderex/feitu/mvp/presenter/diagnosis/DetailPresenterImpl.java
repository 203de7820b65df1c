package cn.quaderex.feitu.mvp.presenter.diagnosis;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.feitu.mvp.view.diagnosis.OnImageCallback;
import cn.quaderex.feitu.mvp.view.diagnosis.OnPatInfoCallback;
import cn.quaderex.feitu.presenter.contract.IPatientInfoPresenter;
import cn.quaderex.feitu.presenter.contract.StudyDetailView;
import cn.quaderex.feitu.presenter.contract.diagnosis.DetailPresenter;
import cn.quaderex.model.entity.AdditionInfoBean;
import cn.quaderex.model.entity.ApplicationFormBean;
import cn.quaderex.model.entity.DiagnosisReportBean;
import cn.quaderex.model.entity.PatDetailInfoBean;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.model.response.ImageListResponse;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.okhttp.callback.HttpCallback;
import cn.quaderex.overlay.TokenHelper;

/**
 * Loads the remote-diagnosis study page. The view answers the patient-info, report and study
 * callbacks; requests are tagged with it.
 */
public class DetailPresenterImpl implements DetailPresenter {
    private final OnPatInfoCallback patInfoView;
    private final OnImageCallback reportView;
    private final StudyDetailView studyView;

    public <V extends OnPatInfoCallback & OnImageCallback & StudyDetailView> DetailPresenterImpl(V view) {
        this.patInfoView = view;
        this.reportView = view;
        this.studyView = view;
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
        Map<String, String> params = params(hospitalCode, studyUuid);
        params.put("studyId", studyId);
        HttpRequestManager.get(studyView, "api/study/series", params, new Answer() {
            @Override
            void onResult(ResponseEntity entity) {
                studyView.updateStudy(JsonUtils.fromJson(entity.getResult(), SeriesEntity.class));
            }
        });
    }

    @Override
    public void loadReports(String reportSeriesUuid, String hospitalCode) {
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

    /** Only a non-empty list is handed on, since its first image becomes the thumbnail. */
    @Override
    public void loadImageList(final SeriesEntity.ImageSeriesBean series, String hospitalCode, String studyUuid) {
        Map<String, String> params = params(hospitalCode, studyUuid);
        params.put("seriesUuid", series.getSeriesUuid());
        params.put("seriesId", series.getSeriesId());
        HttpRequestManager.get(studyView, "api/study/images", params, new Answer() {
            @Override
            void onResult(ResponseEntity entity) {
                List<ImageListResponse.ImageListEntity> images = JsonUtils.fromJson(entity.getResult(),
                        new TypeToken<List<ImageListResponse.ImageListEntity>>() {
                        }.getType());
                if (images != null && !images.isEmpty()) {
                    studyView.onImageResult(series, images);
                }
            }
        });
    }

    /**
     * The server answers the icon's address; when the study names a download domain, the part
     * urlReplaceStr of that address is replaced by it.
     */
    @Override
    public void loadSeriesIcon(String iconKey, String hospitalCode, String studyUuid, String seriesUuid, final String seriesId, final String downloadDomain, final String urlReplaceStr) {
        Map<String, String> params = params(hospitalCode, studyUuid);
        params.put("iconKey", iconKey);
        params.put("seriesUuid", seriesUuid);
        HttpRequestManager.get(studyView, "api/study/icon", params, new Answer() {
            @Override
            void onResult(ResponseEntity entity) {
                String url = entity.getResult().getAsString();
                if (!TextUtils.isEmpty(downloadDomain) && !TextUtils.isEmpty(urlReplaceStr)) {
                    url = url.replace(urlReplaceStr, downloadDomain);
                }
                studyView.putImageJpeg(seriesId, url);
            }
        });
    }

    @Override
    public void restore(ArrayList<IPatientInfoPresenter.Restore> restores, final SeriesEntity.ImageSeriesBean series) {
        Map<String, String> params = params(null, null);
        params.put("restores", JsonUtils.toJson(restores));
        HttpRequestManager.post(studyView, "api/study/restore", params, new HttpCallback<Object>() {
            @Override
            protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
                studyView.onRestoreResult(TokenHelper.isSuccess(entity), series);
                return true;
            }

            @Override
            protected boolean onFailure(String message) {
                studyView.onRestoreResult(false, series);
                return true;
            }
        });
    }

    @Override
    public void loadApplicationForm(SeriesEntity study) {
        Map<String, String> params = params(study.getHospitalCode(), study.getStudyUuid());
        params.put("studyId", study.getStudyId());
        HttpRequestManager.get(studyView, "api/study/form", params, new Answer() {
            @Override
            void onResult(ResponseEntity entity) {
                studyView.showApplicationForm(JsonUtils.fromJson(entity.getResult(), ApplicationFormBean.class));
            }
        });
    }

    @Override
    public void loadAdditionInfo(SeriesEntity study) {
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

    private Map<String, String> params(String hospitalCode, String studyUuid) {
        Map<String, String> params = new HashMap<>();
        params.put("token", TokenHelper.getToken());
        params.put("userId", TokenHelper.getUserId());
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
