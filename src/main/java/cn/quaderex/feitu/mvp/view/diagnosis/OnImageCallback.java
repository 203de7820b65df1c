package cn.quaderex.feitu.mvp.view.diagnosis;

import java.util.List;

import cn.quaderex.model.entity.DiagnosisReportBean;

/**
 * Diagnosis reports of a study's report series.
 */
public interface OnImageCallback {

    void error(String msg);

    /** The reports of the requested series; null or empty when none exist. */
    void showReports(List<DiagnosisReportBean> reports);
}
