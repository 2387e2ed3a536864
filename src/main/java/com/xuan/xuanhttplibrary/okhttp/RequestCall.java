/*
 * Sends a built OkHttp request asynchronously and turns the outcome into exactly one callback on
 * the main thread. Transport errors, non-2xx statuses and parse failures all reach onError;
 * otherwise the parsed body reaches onResponse.
 */
package com.xuan.xuanhttplibrary.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A built request: runs on OkHttp's threads and answers the callback on the main thread.
 */
public class RequestCall {
    private final Request request;

    RequestCall(Request request) {
        this.request = request;
    }

    public <T> void execute(final BaseCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        OkHttpRequest.CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(call, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status such as 404 becomes an IOException with the text "HTTP 404"
                    // and goes to onError.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // parse runs here on an OkHttp thread, so it must not touch views; only its
                    // result is posted to the main thread.
                    final T result = callback.parse(response.body().string());
                    main.post(() -> callback.onResponse(result));
                } catch (Exception e) {
                    main.post(() -> callback.onError(call, e));
                } finally {
                    // Closing the response in finally releases the connection even when parsing
                    // throws.
                    response.close();
                }
            }
        });
    }
}
