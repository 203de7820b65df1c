package cn.quaderex.feitu.mvp.view;

import java.util.List;

import cn.quaderex.model.entity.PacsReportBean;

/**
 * The reports of a PACS study.
 */
public interface ReportListView {
    void error(String msg);

    /** null or empty when the study has no report. */
    void onPacsReportsLoaded(List<PacsReportBean> reports);
}
