/*
 * Fluent builder for one HTTP call. A factory method picks GET or POST, url and params gather the
 * target, and build turns them into a RequestCall. Parameters keep their insertion order and go
 * either into the query string or into a url-encoded form, and the session's access_token is added
 * automatically.
 */
package com.xuan.xuanhttplibrary.okhttp;

import com.sk.weichat.MyApplication;
import com.sk.weichat.ui.base.CoreManager;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Builds a GET (params in the query) or POST (params as a form body) request.
 */
public class OkHttpRequest {
    /**
     * All requests share this one client and therefore its connection pool and dispatcher;
     * RequestCall enqueues on it.
     */
    static final OkHttpClient CLIENT = new OkHttpClient();

    private final boolean post;
    private String url;
    /**
     * Putting the same key again replaces the value but keeps the key's first position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    private OkHttpRequest(boolean post) {
        this.post = post;
    }

    public static OkHttpRequest get() {
        return new OkHttpRequest(false);
    }

    public static OkHttpRequest post() {
        return new OkHttpRequest(true);
    }

    // A request with no method named is sent as a form POST.
    public static OkHttpRequest builder() {
        return new OkHttpRequest(true);
    }

    public OkHttpRequest url(String url) {
        this.url = url;
        return this;
    }

    public OkHttpRequest params(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                params(e.getKey(), e.getValue());
            }
        }
        return this;
    }

    public OkHttpRequest params(String key, String value) {
        // Null keys or values are skipped silently rather than sent as empty.
        if (key != null && value != null) {
            params.put(key, value);
        }
        return this;
    }

    public String buildUrl() {
        // HttpUrl.get throws on a null or malformed url, and the builder percent-encodes values;
        // for example, a=1 and b=x y become ?a=1&b=x%20y.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.addQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build().toString();
    }

    public RequestCall build() {
        // Every request of a logged-in user carries its session token unless the caller set one.
        if (!params.containsKey("access_token") && MyApplication.getContext() != null) {
            params("access_token", CoreManager.getInstance(MyApplication.getContext()).getAccessToken());
        }
        if (!post) {
            return new RequestCall(new Request.Builder().url(buildUrl()).build());
        }
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            body.add(e.getKey(), e.getValue());
        }
        return new RequestCall(new Request.Builder().url(url).post(body.build()).build());
    }
}
