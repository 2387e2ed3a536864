/*
 * The contract RequestCall drives: parse turns the body into T off the main thread, and then
 * onResponse or onError runs.
 */
package com.xuan.xuanhttplibrary.okhttp.callback;

import okhttp3.Call;

/**
 * Answer of a request, delivered on the main thread. Here the answer is the body text.
 */
public abstract class BaseCallback<T> {

    @SuppressWarnings("unchecked")
    public T parse(String body) throws Exception {
        return (T) body;
    }

    public abstract void onResponse(T result);

    public abstract void onError(Call call, Exception e);
}
