/*
 * Downloads a captcha image with one shared OkHttpClient and decodes it to a Bitmap off the main
 * thread. OkHttp runs its callbacks on its own threads, so each result is posted to a main-looper
 * Handler before the caller's callback runs. For each call exactly one of the two callbacks fires.
 */
package com.sk.weichat.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the image captcha; both callbacks run on the main thread.
 */
public class CaptchaLoader {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public interface Callback<T> {
        void apply(T t);
    }

    public static void loadImage(Context context, String url, Callback<Bitmap> onSuccess, Callback<Exception> onError) {
        Handler main = new Handler(Looper.getMainLooper());
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> onError.apply(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                Bitmap bitmap = null;
                // A non-success status skips decoding, and a body that is not an image makes
                // decodeStream return null; both cases end in onError.
                if (response.isSuccessful()) {
                    bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                }
                response.close();
                // The lambda needs an effectively final copy of bitmap.
                Bitmap result = bitmap;
                if (result != null) {
                    main.post(() -> onSuccess.apply(result));
                } else {
                    main.post(() -> onError.apply(new IOException("HTTP " + response.code())));
                }
            }
        });
    }
}
