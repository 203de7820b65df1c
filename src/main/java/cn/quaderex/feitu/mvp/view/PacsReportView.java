package cn.quaderex.feitu.mvp.view;

import cn.quaderex.model.entity.PacsReportBean;

/**
 * The PACS report being worked on: its draft, its saving and its lock.
 */
public interface PacsReportView {
    void error(String msg);

    /** The saved draft of the study's report; null when there is none. */
    void setDraftReport(PacsReportBean pacsReportBean);

    void onReportSaved(PacsReportBean pacsReportBean);

    /** true when the lock was released. */
    void onUnlockResult(boolean unlocked);
}
