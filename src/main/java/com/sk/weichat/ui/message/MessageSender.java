/*
 * Sends chat messages through XmppManager. For file messages, upload posts the file as a multipart
 * form, rewrites the message with the returned URL, and reports the outcome through SendCallback
 * on the main thread.
 */
package com.sk.weichat.ui.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.xmpp.XmppManager;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends chat messages, and uploads the file of a file message first.
 */
public class MessageSender {
    /**
     * One client for all uploads, so every request shares its connection pool and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public interface SendCallback {
        void onSuccess(String packetId, ChatMessage message);

        void onFailure(String packetId, ChatMessage message);
    }

    public static void send(ChatMessage message) {
        // The target and the group flag come from the message itself.
        XmppManager.getInstance().sendMessage(message.getToUserId(), message, message.isGroup());
    }

    /**
     * Posts the message's file to the config's upload URL. The answer's data.url becomes the
     * message content and the message is marked uploaded; callbacks run on the main thread.
     */
    public static void upload(Context context, String fromUserId, String toUserId, ChatMessage message, SendCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        CoreManager coreManager = CoreManager.getInstance(context);
        // message.getFilePath() must be non-null, or the File constructor throws before any
        // request is made.
        File file = new File(message.getFilePath());
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("access_token", String.valueOf(coreManager.getAccessToken()))
                .addFormDataPart("userId", fromUserId)
                .addFormDataPart("toUserId", toUserId)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        // The upload URL comes from the session's current config, so saveConfigBean takes effect
        // on the next upload.
        Request request = new Request.Builder().url(coreManager.getConfig().uploadUrl).post(body).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors and cancellations land here and are moved to the main thread,
                // like every other callback.
                main.post(() -> callback.onFailure(message.getPacketId(), message));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String url = null;
                try {
                    JSONObject result = JSON.parseObject(response.body().string());
                    // Success needs both an HTTP 2xx status and a resultCode of 1. Any other
                    // answer leaves url null.
                    if (response.isSuccessful() && result.getIntValue("resultCode") == 1) {
                        url = result.getJSONObject("data").getString("url");
                    }
                } catch (RuntimeException e) {
                    url = null;
                } finally {
                    // Closing in finally releases the connection whether or not parsing worked.
                    response.close();
                }
                // An effectively final copy is needed so the lambda below can capture it.
                String fileUrl = url;
                main.post(() -> {
                    if (fileUrl == null) {
                        callback.onFailure(message.getPacketId(), message);
                    } else {
                        // The message is changed on the main thread, just before onSuccess sees
                        // it.
                        message.setContent(fileUrl);
                        message.setUpload(true);
                        callback.onSuccess(message.getPacketId(), message);
                    }
                });
            }
        });
    }
}
