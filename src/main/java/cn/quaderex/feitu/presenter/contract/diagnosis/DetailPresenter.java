package cn.quaderex.feitu.presenter.contract.diagnosis;

import java.util.ArrayList;

import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.feitu.presenter.contract.IPatientInfoPresenter;

/**
 * Loads everything the remote-diagnosis study page shows: patient details, the diagnosis state,
 * the series, reports, thumbnails, application form and additions, and restores archived images.
 */
public interface DetailPresenter {

    void loadPatDetailInfo(String hospitalCode, String studyUuid, String studyId);

    void loadStudyDetail(String studyUuid, String studyId, String hospitalCode);

    void loadSeries(String studyId, String studyUuid, String hospitalCode);

    void loadReports(String reportSeriesUuid, String hospitalCode);

    /** First image of a series without an icon key, used as its thumbnail. */
    void loadImageList(SeriesEntity.ImageSeriesBean series, String hospitalCode, String studyUuid);

    void loadSeriesIcon(String iconKey, String hospitalCode, String studyUuid, String seriesUuid, String seriesId, String downloadDomain, String urlReplaceStr);

    /** Asks the server to bring archived studies back; series is handed back with the answer. */
    void restore(ArrayList<IPatientInfoPresenter.Restore> restores, SeriesEntity.ImageSeriesBean series);

    void loadApplicationForm(SeriesEntity study);

    void loadAdditionInfo(SeriesEntity study);
}
