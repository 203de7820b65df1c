package cn.quaderex.feitu.presenter.contract;

import java.util.ArrayList;

import cn.quaderex.common2.model.SeriesEntity;

/**
 * Requests of the PACS study page.
 */
public interface StudyContract {
    /** Patient details and the study with its series. */
    void loadStudy(String hospitalCode, String studyUuid, String studyId);

    /** Status, draft, lock and report-series fields of the study. */
    void loadPacsStatus(String studyUuid, String studyId, String hospitalCode);

    void loadDraftReport(String hospitalCode, String studyUuid);

    /** The reports stored in one report series. */
    void loadReport(String reportSeriesUuid, String hospitalCode, String studyUuid);

    /** All PACS reports of the study. */
    void loadPacsReports(String studyId, String studyUuid, String hospitalCode);

    void loadIcon(String iconKey, String hospitalCode, String studyUuid, String seriesUuid, String seriesId,
                  String downloadDomain, String urlReplaceStr);

    /** First image of a series without an icon key, used as its thumbnail. */
    void loadImageJpeg(SeriesEntity.ImageSeriesBean series, String hospitalCode, String studyUuid);

    void loadStudyHistory(SeriesEntity study);

    void loadApplicationForm(SeriesEntity study);

    /** Asks the server to bring archived studies back; series is handed back with the answer. */
    void restoreImage(ArrayList<IPatientInfoPresenter.Restore> restores, SeriesEntity.ImageSeriesBean series);
}
