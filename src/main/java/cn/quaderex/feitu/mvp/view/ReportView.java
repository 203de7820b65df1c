package cn.quaderex.feitu.mvp.view;

import org.json.JSONObject;

/**
 * Report side of ReportActivity and ShowPDFActivity: the hospital's report settings (screenshot
 * flag and tips) and, for the PDF screen, the downloaded report file.
 */
public interface ReportView {

    void error(String msg);

    void onReportInfo(JSONObject reportInfoJson);

    /** Only the PDF screen shows a downloaded file. */
    default void onPdfDownloaded(byte[] bytes, String seriesId) {
    }
}
