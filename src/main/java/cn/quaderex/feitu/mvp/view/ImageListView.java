package cn.quaderex.feitu.mvp.view;

import java.util.List;

import cn.quaderex.model.entity.PatDetailInfoBean;
import cn.quaderex.model.entity.StudyHistoryBean;

/**
 * The view of StudyHistoryPresenter: the patient's detail record and the study history.
 */
public interface ImageListView {
    void error(String msg);

    /** bean is null when the server holds no details for the study. */
    void onPatInfoLoaded(PatDetailInfoBean bean);

    void onPatInfoUpdated(PatDetailInfoBean bean);

    /** The patient's studies, the current one included. A view that shows no history ignores it. */
    default void showStudyHistory(List<StudyHistoryBean> list) {
    }
}
