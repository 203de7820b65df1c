package cn.quaderex.feitu.mvp.view.diagnosis;

import cn.quaderex.model.entity.DiagnosisReportBean;

/**
 * Answers of the receiving side's work on a study: receiving it, writing, auditing, editing and
 * issuing its report, and releasing the report lock.
 */
public interface OnFilmCallback {

    void error(String msg);

    /** The study was taken over for diagnosis. */
    void onReceiveSuccess();

    /**
     * The report to work on, locked for this user. saveType is the report screen's mode: 0 write,
     * 1 audit, 3 edit. toastMsg is the server's message.
     */
    void onReportSaved(DiagnosisReportBean result, int saveType, String toastMsg);

    /** true when the lock was released. */
    void onUnlockResult(boolean result);

    /** The study changed state on the server (for example the report was issued). */
    void onStudyRefresh();
}
