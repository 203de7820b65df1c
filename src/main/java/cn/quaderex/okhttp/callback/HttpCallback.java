package cn.quaderex.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.okhttp.JsonUtils;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reads the server's answer {"code","message","result","hasNext"} into a ResponseEntity and hands
 * it to onSuccess on the main thread; a network error, an HTTP error or a body that is not that
 * form goes to onFailure with a message.
 */
public abstract class HttpCallback<T> implements Callback<T> {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected abstract boolean onSuccess(ResponseEntity responseEntity, Boolean hasNext);

    protected boolean onFailure(String message) {
        return false;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (!response.isSuccessful()) {
            deliverFailure("服务器错误 " + response.code());
            return;
        }
        T body = response.body();
        try {
            String json = body instanceof ResponseBody ? ((ResponseBody) body).string() : JsonUtils.toJson(body);
            deliver(json);
        } catch (IOException e) {
            deliverFailure("网络异常");
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (!call.isCanceled()) {
            deliverFailure("网络异常");
        }
    }

    /** Parses a body and delivers it on the main thread. */
    public void deliver(String json) {
        final ResponseEntity entity;
        try {
            entity = JsonUtils.fromJson(json, ResponseEntity.class);
        } catch (RuntimeException e) {
            deliverFailure("数据异常");
            return;
        }
        if (entity == null) {
            deliverFailure("数据异常");
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(entity, entity.getHasNext());
            }
        });
    }

    public void deliverFailure(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(message);
            }
        });
    }
}
