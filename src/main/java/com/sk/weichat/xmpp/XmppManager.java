package com.sk.weichat.xmpp;

import android.os.Handler;
import android.os.Looper;

import com.sk.weichat.AppConfig;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.xmpp.listener.XmppMessageListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat connection and the screens listening to it.
 */
public class XmppManager {
    private static final XmppManager INSTANCE = new XmppManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<XmppMessageListener> listeners = new ArrayList<>();
    private String userId;

    public static XmppManager getInstance() {
        return INSTANCE;
    }

    public void addListener(XmppMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(XmppMessageListener listener) {
        listeners.remove(listener);
    }

    public void login(AppConfig config, String userId, String accessToken) {
        this.userId = userId;
    }

    public void logout() {
        userId = null;
    }

    // 发送消息：聊天服务器连接接入前暂不发出
    public void sendMessage(String toJid, ChatMessage chatMessage, boolean muc) {
    }

    void notifyMessageSent(int success, String packetId) {
        mainHandler.post(() -> {
            for (XmppMessageListener listener : new ArrayList<>(listeners)) {
                listener.onMessageSent(success, packetId);
            }
        });
    }

    void notifyMessageReceived(String msgId, ChatMessage message) {
        mainHandler.post(() -> {
            for (XmppMessageListener listener : new ArrayList<>(listeners)) {
                if (listener.onMessageIntercept(msgId, message, false)) {
                    break;
                }
            }
        });
    }
}
