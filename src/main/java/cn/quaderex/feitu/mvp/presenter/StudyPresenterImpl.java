/*
 * Holds four view roles, usually filled by one object, and sends each study-page request with the
 * token parameters, tagged with the study view. Answers go through Answer, which sends errors to
 * the study view and successes to a per-request step that parses the result and calls the matching
 * role. The report list is kept in reports: loadPacsReports replaces it, and loadReport merges one
 * series' reports into it without storing the merge. loadStudy starts two independent requests,
 * and restoreImage reports its outcome as a flag instead of an error.
 */
package cn.quaderex.feitu.mvp.presenter;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.feitu.mvp.view.ImageListView;
import cn.quaderex.feitu.mvp.view.PacsReportView;
import cn.quaderex.feitu.mvp.view.ReportListView;
import cn.quaderex.feitu.presenter.contract.IPatientInfoPresenter;
import cn.quaderex.feitu.presenter.contract.StudyContract;
import cn.quaderex.feitu.presenter.contract.StudyDetailView;
import cn.quaderex.model.entity.ApplicationFormBean;
import cn.quaderex.model.entity.PacsReportBean;
import cn.quaderex.model.entity.PatDetailInfoBean;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.model.response.ImageListResponse;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.okhttp.callback.HttpCallback;
import cn.quaderex.overlay.TokenHelper;

/**
 * Loads the PACS study page. The view answers the study, report and patient callbacks; requests
 * are tagged with it.
 */
public class StudyPresenterImpl implements StudyContract {
    /**
     * Tag of every request and receiver of every error; both construction paths set it.
     */
    private final StudyDetailView studyView;
    /**
     * Null when built with forStudyView, like the two fields below.
     */
    private final ReportListView reportListView;
    private final PacsReportView reportView;
    private final ImageListView patInfoView;
    /** The study's reports as last loaded by loadPacsReports. */
    private List<PacsReportBean> reports = new ArrayList<>();

    /**
     * One object implementing all four roles fills every field.
     */
    public <V extends StudyDetailView & ReportListView & PacsReportView & ImageListView> StudyPresenterImpl(V view) {
        this(view, view, view, view);
    }

    private StudyPresenterImpl(StudyDetailView studyView, ReportListView reportListView, PacsReportView reportView,
                               ImageListView patInfoView) {
        this.studyView = studyView;
        this.reportListView = reportListView;
        this.reportView = reportView;
        this.patInfoView = patInfoView;
    }

    /** For another study page: only the series, icon, image, form and restore requests, which answer the study view. */
    public static StudyPresenterImpl forStudyView(StudyDetailView view) {
        return new StudyPresenterImpl(view, null, null, null);
    }

    /** Two answers: the patient details and the study with its series, in whatever order they come. */
    @Override
    public void loadStudy(String hospitalCode, String studyUuid, String studyId) {
        // Both requests share the study's hospital code, uuid and id; the patient details go to
        // the patient-info role and the series to the study view.
        Map<String, String> params = params(hospitalCode, studyUuid);
        params.put("studyId", studyId);
        HttpRequestManager.get(studyView, "api/patient/detail", params, new Answer() {
            @Override
            void onResult(ResponseEntity entity) {
                patInfoView.onPatInfoLoaded(JsonUtils.fromJson(entity.getResult(), PatDetailInfoBean.class));
            }
        });
        loadSeries(hospitalCode, studyUuid, studyId);
    }

    /** The study with its series, for any study page. */
    public void loadSeries(String hospitalCode, String studyUuid, String studyId) {
        Map<String, String> params = params(hospitalCode, studyUuid);
        params.put("studyId", studyId);
        // The result is parsed as a SeriesEntity for updateStudy.
        HttpRequestManager.get(studyView, "api/study/series", params, new Answer() {
            @Override
            void onResult(ResponseEntity entity) {
                studyView.updateStudy(JsonUtils.fromJson(entity.getResult(), SeriesEntity.class));
            }
        });
    }

    @Override
    public void loadPacsStatus(String studyUuid, String studyId, String hospitalCode) {
        Map<String, String> params = params(hospitalCode, studyUuid);
        params.put("studyId", studyId);
        // Same parameters as loadSeries but a different endpoint; the answer goes to
        // showStudyDetail instead.
        HttpRequestManager.get(studyView, "api/study/detail", params, new Answer() {
            @Override
            void onResult(ResponseEntity entity) {
                studyView.showStudyDetail(JsonUtils.fromJson(entity.getResult(), SeriesEntity.class));
            }
        });
    }

    @Override
    public void loadDraftReport(String hospitalCode, String studyUuid) {
        // Only the hospital code and study uuid are sent.
        HttpRequestManager.get(studyView, "api/report/draft", params(hospitalCode, studyUuid), new Answer() {
            @Override
            void onResult(ResponseEntity entity) {
                reportView.setDraftReport(JsonUtils.fromJson(entity.getResult(), PacsReportBean.class));
            }
        });
    }

    /**
     * The series' report takes the place of the loaded report of the same series, or is added, and
     * the view is told the whole list again.
     */
    @Override
    public void loadReport(String reportSeriesUuid, String hospitalCode, String studyUuid) {
        Map<String, String> params = params(hospitalCode, studyUuid);
        params.put("seriesUuid", reportSeriesUuid);
        HttpRequestManager.get(studyView, "api/report/series", params, new ReportsAnswer() {
            @Override
            void onReports(List<PacsReportBean> seriesReports) {
                // Works on a copy, and this override replaces onReports, so reports keeps the list
                // from loadPacsReports and later calls merge against that list, not against
                // earlier merges.
                List<PacsReportBean> merged = new ArrayList<>(reports);
                for (PacsReportBean report : seriesReports) {
                    // Linear search for a loaded report with the same series uuid;
                    // TextUtils.equals also treats two null uuids as equal.
                    int index = 0;
                    while (index < merged.size() && !TextUtils.equals(merged.get(index).getSeriesUuid(), report.getSeriesUuid())) {
                        index++;
                    }
                    // E.g. loaded [A(s1), B(s2)] and answered [A2(s1), C(s3)] give [A2, B, C]: A2
                    // takes A's slot and C is appended.
                    if (index < merged.size()) {
                        merged.set(index, report);
                    } else {
                        merged.add(report);
                    }
                }
                // The view gets the full merged list, not only the series' reports.
                reportListView.onPacsReportsLoaded(merged);
            }
        });
    }

    @Override
    public void loadPacsReports(String studyId, String studyUuid, String hospitalCode) {
        Map<String, String> params = params(hospitalCode, studyUuid);
        params.put("studyId", studyId);
        // The plain ReportsAnswer stores the answered list in reports and shows it.
        HttpRequestManager.get(studyView, "api/report/list", params, new ReportsAnswer());
    }

    /**
     * The server answers the icon's address; when the study names a download domain, the part
     * urlReplaceStr of that address is replaced by it.
     */
    @Override
    public void loadIcon(String iconKey, String hospitalCode, String studyUuid, String seriesUuid, final String seriesId,
                         final String downloadDomain, final String urlReplaceStr) {
        Map<String, String> params = params(hospitalCode, studyUuid);
        params.put("iconKey", iconKey);
        params.put("seriesUuid", seriesUuid);
        HttpRequestManager.get(studyView, "api/study/icon", params, new Answer() {
            @Override
            void onResult(ResponseEntity entity) {
                // Answer passes on null results, so this step checks for them itself and ignores
                // them.
                if (entity.getResult() == null || entity.getResult().isJsonNull()) {
                    return;
                }
                String url = entity.getResult().getAsString();
                // Replacement needs both strings non-empty and replaces every occurrence, e.g.
                // "A/x.jpg" with urlReplaceStr "A" and downloadDomain "B" becomes "B/x.jpg".
                if (!TextUtils.isEmpty(downloadDomain) && !TextUtils.isEmpty(urlReplaceStr)) {
                    url = url.replace(urlReplaceStr, downloadDomain);
                }
                studyView.putImageJpeg(seriesId, url);
            }
        });
    }

    /** Only a non-empty list is handed on, since its first image becomes the thumbnail. */
    @Override
    public void loadImageJpeg(final SeriesEntity.ImageSeriesBean series, String hospitalCode, String studyUuid) {
        Map<String, String> params = params(hospitalCode, studyUuid);
        // Unlike loadIcon, the series id is sent as well as the series uuid.
        params.put("seriesUuid", series.getSeriesUuid());
        params.put("seriesId", series.getSeriesId());
        HttpRequestManager.get(studyView, "api/study/images", params, new Answer() {
            @Override
            void onResult(ResponseEntity entity) {
                // The result is a JSON array of image entries, parsed with a TypeToken for the
                // list type.
                List<ImageListResponse.ImageListEntity> images = JsonUtils.fromJson(entity.getResult(),
                        new TypeToken<List<ImageListResponse.ImageListEntity>>() {
                        }.getType());
                if (images != null && !images.isEmpty()) {
                    studyView.onImageResult(series, images);
                }
            }
        });
    }

    @Override
    public void loadStudyHistory(SeriesEntity study) {
        // Delegates to a fresh StudyHistoryPresenter for the patient-info role, which adds
        // studyTime only when the study has one.
        new StudyHistoryPresenter(patInfoView).loadStudyHistory(study.getHospitalCode(), study.getStudyUuid(),
                study.getStudyTime());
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
    public void restoreImage(ArrayList<IPatientInfoPresenter.Restore> restores, final SeriesEntity.ImageSeriesBean series) {
        // Sends only the token parameters and the restore list: params skips null values, so no
        // hospitalCode or studyUuid key is added.
        Map<String, String> params = params(null, null);
        params.put("restores", JsonUtils.toJson(restores));
        HttpRequestManager.post(studyView, "api/study/restore", params, new HttpCallback<Object>() {
            @Override
            protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
                // Both outcomes call onRestoreResult, true only for a success answer, with the
                // series the caller passed in.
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

    private Map<String, String> params(String hospitalCode, String studyUuid) {
        Map<String, String> params = TokenHelper.params();
        // A null code or uuid is left out instead of being sent as a null value.
        if (hospitalCode != null) {
            params.put("hospitalCode", hospitalCode);
        }
        if (studyUuid != null) {
            params.put("studyUuid", studyUuid);
        }
        return params;
    }

    /** A successful answer goes to onResult, also with a null result, and any error to the view. */
    private abstract class Answer extends HttpCallback<Object> {
        abstract void onResult(ResponseEntity entity);

        @Override
        protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
            // The result is not checked here, so each onResult step must cope with a null result.
            if (!TokenHelper.isSuccess(entity)) {
                studyView.error(entity.getMessage());
            } else {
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

    /** The view is told of an empty list too, since the list answer ends a load. */
    private class ReportsAnswer extends Answer {
        @Override
        void onResult(ResponseEntity entity) {
            // The result is a JSON array of reports, parsed with a TypeToken for the list type.
            List<PacsReportBean> answered = JsonUtils.fromJson(entity.getResult(),
                    new TypeToken<List<PacsReportBean>>() {
                    }.getType());
            // A null parse result becomes an empty list, so onReports always gets a list.
            onReports(answered == null ? new ArrayList<PacsReportBean>() : answered);
        }

        void onReports(List<PacsReportBean> answered) {
            // Replaces the stored list; loadReport overrides this method and so leaves the stored
            // list as it was.
            reports = answered;
            reportListView.onPacsReportsLoaded(answered);
        }
    }
}
