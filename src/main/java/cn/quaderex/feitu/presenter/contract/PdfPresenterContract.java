package cn.quaderex.feitu.presenter.contract;

/**
 * Downloads a series' PDF report.
 */
public interface PdfPresenterContract {

    /** url is the report address relative to the server, query included. */
    void loadReport(String url, String seriesId);
}
