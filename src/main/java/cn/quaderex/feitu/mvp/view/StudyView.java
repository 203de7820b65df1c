/*
 * Callbacks through which the patient screen receives one study piece by piece; through
 * PatientInfoView and AiView it also takes errors, the image file host address and the answer to a
 * restore.
 */
package cn.quaderex.feitu.mvp.view;

import java.util.List;

import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.model.entity.ApplicationFormBean;
import cn.quaderex.model.entity.StudyHistoryBean;
import cn.quaderex.model.response.ImageListResponse;

/**
 * The patient screen's study: its detail, series thumbnails, application form and history.
 */
public interface StudyView extends PatientInfoView, AiView {

    void showSeriesInfo(SeriesEntity seriesEntity);

    /**
     * The series bean arrives with its images, so the screen can tell which series the list
     * belongs to.
     */
    void onImageListLoaded(SeriesEntity.ImageSeriesBean seriesBean, List<ImageListResponse.ImageListEntity> entity);

    void cacheImageUrl(String key, String value);

    void onApplicationFormLoaded(ApplicationFormBean entity);

    void onStudyHistoryLoaded(List<StudyHistoryBean> entities);
}
