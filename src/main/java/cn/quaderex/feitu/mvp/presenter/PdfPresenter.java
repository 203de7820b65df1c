/*
 * Fetches a report file with a raw OkHttp call instead of the JSON request helper, because a good
 * answer is binary. OkHttp runs the callback off the main thread; error answers and failures go
 * through errorCallback to view.error, and the downloaded bytes are posted to the main thread for
 * onPdfDownloaded together with the caller's seriesId.
 */
package cn.quaderex.feitu.mvp.presenter;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import app.base.config.AppConfig;
import cn.quaderex.feitu.mvp.view.ReportView;
import cn.quaderex.feitu.presenter.contract.PdfPresenterContract;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.okhttp.callback.HttpCallback;
import cn.quaderex.okhttp.client.HttpInitializer;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a PDF report. The server answers with the file itself; an answer in the usual JSON form
 * is an error, and its message goes to the view.
 */
public class PdfPresenter implements PdfPresenterContract {
    /**
     * One handler for all instances; it moves the success callback onto the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ReportView view;

    public PdfPresenter(ReportView view) {
        this.view = view;
    }

    @Override
    public void loadReport(String url, final String seriesId) {
        // Used only for errors: its onSuccess shows the message of a JSON answer, since any JSON
        // answer here means the file was not sent.
        final HttpCallback<Object> errorCallback = new HttpCallback<Object>() {
            @Override
            protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
                view.error(entity.getMessage());
                return true;
            }

            @Override
            protected boolean onFailure(String message) {
                view.error(message);
                return true;
            }
        };
        // A leading slash is dropped before the path is appended to AppConfig.serverUrl, so
        // "/r/a.pdf" becomes "r/a.pdf".
        String path = url.startsWith("/") ? url.substring(1) : url;
        // The view is the request tag, as in the other presenters' requests.
        Request request = new Request.Builder().url(AppConfig.serverUrl + path).tag(view).get().build();
        HttpInitializer.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call ends silently; any other failure shows a fixed message.
                if (!call.isCanceled()) {
                    errorCallback.deliverFailure("网络异常");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx status shows a fixed message followed by the status code.
                        errorCallback.deliverFailure("服务器错误 " + response.code());
                        return;
                    }
                    MediaType type = response.body().contentType();
                    // Only a content type whose subtype is exactly json counts as an error body; a
                    // missing content type is treated as the file.
                    if (type != null && "json".equals(type.subtype())) {
                        errorCallback.deliver(response.body().string());
                        return;
                    }
                    // The bytes are read here, on the network thread, before anything touches the
                    // view.
                    final byte[] bytes = response.body().bytes();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.onPdfDownloaded(bytes, seriesId);
                        }
                    });
                } finally {
                    // Closes the response on every path, including the two early returns.
                    response.close();
                }
            }
        });
    }
}
