package cn.quaderex.feitu.mvp.view;

import cn.quaderex.model.response.DownloadUrlResponse;
import cn.quaderex.model.response.ReportResponse;

/**
 * Report text and doctors' signatures. ReportActivity shows both; ShowPDFActivity shows the report
 * as a file and takes only the download answer.
 */
public interface SignatureView {

    void error(String msg);

    default void showReport(ReportResponse.ReportEntity report) {
    }

    /** type 0 is the report doctor's signature, 1 the audit doctor's. */
    default void loadSignature(String signUrl, int type) {
    }

    default void onDownloadUrl(DownloadUrlResponse.DownloadUrl downloadUrl, String localPath) {
    }
}
