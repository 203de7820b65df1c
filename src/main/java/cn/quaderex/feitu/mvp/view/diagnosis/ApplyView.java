package cn.quaderex.feitu.mvp.view.diagnosis;

import java.util.List;

import cn.quaderex.model.entity.SearchHospitalBean;

/**
 * View of a remote-diagnosis application: the hospitals that can receive it and the answer to the
 * application itself.
 */
public interface ApplyView {

    void error(String msg);

    /** Hospitals that may receive a diagnosis request; null when the server sent none. */
    void showHospitals(List<SearchHospitalBean> hospitals);

    /**
     * The application was accepted. Only a view that sends applications acts on it; one that only
     * searches hospitals learns of the new state through the StudyEvent the sender posts.
     */
    default void onApplySuccess() {
    }
}
