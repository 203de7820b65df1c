package cn.quaderex.feitu.presenter.contract;

import java.util.List;

import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.feitu.adapter.SeriesItemHolder;
import cn.quaderex.model.entity.AdditionInfoBean;
import cn.quaderex.model.entity.ApplicationFormBean;
import cn.quaderex.model.response.ImageListResponse;

/**
 * The study pages (PACS and remote diagnosis): the study detail, its series, their thumbnails,
 * the application form and the additions.
 */
public interface StudyDetailView {
    void error(String msg);

    /** Status, draft, lock and report-series fields of the study. */
    void showStudyDetail(SeriesEntity series);

    /** The whole study with its image, report and film series. */
    void updateStudy(SeriesEntity series);

    /** The images of a series; the first one's JPEG is its thumbnail. Never empty. */
    void onImageResult(SeriesEntity.ImageSeriesBean imageSeries, List<ImageListResponse.ImageListEntity> entityList);

    /** Thumbnail address of a series, keyed by its series id. */
    void putImageJpeg(String seriesId, String seriesUrl);

    /** Answer of a restore of archived images; series is the one to open afterwards. */
    void onRestoreResult(boolean result, SeriesEntity.ImageSeriesBean series);

    /** null when the study has no application form. */
    void showApplicationForm(ApplicationFormBean result);

    void showAdditionInfo(List<? extends AdditionInfoBean> list);

    void showMessage(String msg);

    void setTransferEnabled(boolean canTransfer);

    void onAuthorizationChecked(SeriesItemHolder holder, boolean isAuthorization);
}
