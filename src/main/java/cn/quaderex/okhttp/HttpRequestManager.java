/*
 * Builds GET and POST requests against AppConfig.serverUrl, queues them on the shared client from
 * HttpInitializer and passes the body text or an error message to an HttpCallback. Both go through
 * send, which drops the results of cancelled calls, so cancelRequests(tag) stops the call and also
 * keeps its callback from firing.
 */
package cn.quaderex.okhttp;

import java.io.IOException;
import java.util.Map;

import app.base.config.AppConfig;
import cn.quaderex.okhttp.callback.HttpCallback;
import cn.quaderex.okhttp.client.HttpInitializer;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the app's requests to AppConfig.serverUrl with OkHttp. Each request carries a tag, so a
 * screen or dialog can cancel what it started when it closes.
 */
public class HttpRequestManager {

    public static void get(Object tag, String path, Map<String, String> params, HttpCallback<?> callback) {
        // newBuilder(path) resolves path as a link relative to serverUrl, so a serverUrl ending in
        // "/" with path "api/list" gives serverUrl + "api/list", while a path starting with "/"
        // replaces serverUrl's own path.
        HttpUrl.Builder url = HttpUrl.get(AppConfig.serverUrl).newBuilder(path);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                url.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        send(new Request.Builder().url(url.build()).tag(tag).get().build(), callback);
    }

    public static void post(Object tag, String path, Map<String, String> params, HttpCallback<?> callback) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null values are skipped because FormBody.Builder.add does not accept null; in
                // get, a null value still adds the parameter name with no value.
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        // Plain string concatenation, unlike get, so path must fit serverUrl's trailing slash.
        send(new Request.Builder().url(AppConfig.serverUrl + path).tag(tag).post(form.build()).build(), callback);
    }

    public static void cancelRequests(Object tag) {
        OkHttpClient client = HttpInitializer.getClient();
        // Queued calls are checked as well as running ones, since a call still waiting for a
        // dispatcher slot is only in queuedCalls; tag must not be null.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private static void send(Request request, final HttpCallback<?> callback) {
        HttpInitializer.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Cancelling a call makes OkHttp report it here as a failure, so this check keeps
                // a closed screen from getting a network-error message.
                if (!call.isCanceled()) {
                    callback.deliverFailure("网络异常");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A call cancelled after its response arrived is dropped; the finally block
                    // still closes the response.
                    if (call.isCanceled()) {
                        return;
                    }
                    if (!response.isSuccessful()) {
                        callback.deliverFailure("服务器错误 " + response.code());
                    } else {
                        callback.deliver(response.body().string());
                    }
                } finally {
                    // Closing releases the connection back to the client's pool, also on the error
                    // path.
                    response.close();
                }
            }
        });
    }
}
