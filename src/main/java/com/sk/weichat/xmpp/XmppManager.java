/*
 * Keeps one process-wide chat connection and passes its events to registered listeners on the main
 * thread. login and sendMessage queue their work on one worker thread, so connecting, signing in
 * and sending run in call order, and connection, userId and accessToken are only changed on that
 * thread. Incoming stanzas with a body become ChatMessage objects and are offered to listeners in
 * turn; send outcomes are reported by packet id.
 */
package com.sk.weichat.xmpp;

import android.os.Handler;
import android.os.Looper;

import com.sk.weichat.AppConfig;
import com.sk.weichat.AppLog;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.xmpp.listener.XmppMessageListener;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The chat connection (Smack over TCP, signed in with the user id and access token) and the
 * screens listening to it. A sent message counts as confirmed when the server acknowledges it
 * through stream management.
 */
public class XmppManager {
    private static final XmppManager INSTANCE = new XmppManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The notify loops walk a copy of this list, so a listener may remove itself during a
     * callback.
     */
    private final List<XmppMessageListener> listeners = new ArrayList<>();
    // 连接、登录和发送按顺序在这一个线程上进行
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private XMPPTCPConnection connection;
    private String userId;
    private String accessToken;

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

    /**
     * Connects and signs in, unless this login (user and access token) is signed in already.
     */
    public void login(AppConfig config, String userId, String accessToken) {
        worker.execute(() -> {
            // A repeated login with the same user id and token on an authenticated connection does
            // nothing; any difference tears the old connection down first. userId and accessToken
            // must be non-null, because equals is called on them.
            if (connection != null && connection.isAuthenticated() && userId.equals(this.userId) && accessToken.equals(this.accessToken)) {
                return;
            }
            disconnect();
            // The credentials are stored before connecting, but after a failed connect
            // isAuthenticated is false, so a later identical login still tries again.
            this.userId = userId;
            this.accessToken = accessToken;
            try {
                connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                        .setXmppDomain(config.xmppHost)
                        .setHostAddress(InetAddress.getByName(config.xmppHost))
                        .setPort(config.xmppPort)
                        .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                        .setUsernameAndPassword(userId, accessToken)
                        .build());
                // The listener is registered before connecting, so it is in place from the first
                // stanza. Each body is parsed as a ChatMessage and reported under its packet id.
                connection.addAsyncStanzaListener(stanza -> {
                    ChatMessage message = new ChatMessage(((Message) stanza).getBody());
                    notifyMessageReceived(message.getPacketId(), message);
                }, MessageWithBodiesFilter.INSTANCE);
                connection.connect().login();
            } catch (Exception e) {
                AppLog.error("聊天服务器登录失败", e);
            }
        });
    }

    private void disconnect() {
        if (connection != null) {
            connection.disconnect();
            // Clearing the credentials as well makes the next login's equality check fail, which
            // forces a fresh connection.
            connection = null;
        }
        userId = null;
        accessToken = null;
    }

    /**
     * Sends the message as JSON to the user (or, with muc, the group) toJid; listeners hear 1 when
     * the server acknowledged it, 2 when it could not be sent.
     */
    public void sendMessage(String toJid, ChatMessage chatMessage, boolean muc) {
        String packetId = chatMessage.getPacketId();
        String body = chatMessage.toJsonString();
        worker.execute(() -> {
            try {
                // This runs after any login queued earlier. If no connection was ever built, the
                // null access throws here and is reported as a failed send (2).
                String domain = connection.getXMPPServiceDomain().toString();
                Message message = new Message(JidCreate.from(toJid + "@" + (muc ? "muc." : "") + domain), body);
                message.setType(muc ? Message.Type.groupchat : Message.Type.chat);
                message.setStanzaId(packetId);
                // The acknowledgement listener is added before the stanza is sent, so the
                // acknowledgement cannot arrive before anyone is listening. If no acknowledgement
                // ever arrives, nothing is reported.
                connection.addStanzaIdAcknowledgedListener(packetId, stanza -> notifyMessageSent(1, packetId));
                connection.sendStanza(message);
            } catch (Exception e) {
                AppLog.error("消息发送失败", e);
                notifyMessageSent(2, packetId);
            }
        });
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
                // Listeners are asked in registration order, and the first one that returns true
                // stops the rest. debug is always false on this path.
                if (listener.onMessageIntercept(msgId, message, false)) {
                    break;
                }
            }
        });
    }
}
