package cn.quaderex.feitu.mvp.view.diagnosis;

import cn.quaderex.model.entity.PatDetailInfoBean;

/**
 * Answer to a request for a study's patient details.
 */
public interface OnPatInfoCallback {

    void error(String msg);

    /** bean is null when the server holds no details for the study. */
    void onPatInfoLoaded(PatDetailInfoBean bean);

    /** The request has ended, after its answer or its error. */
    void onComplete();
}
