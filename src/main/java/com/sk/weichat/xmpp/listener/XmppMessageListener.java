package com.sk.weichat.xmpp.listener;

import com.sk.weichat.bean.message.ChatMessage;

/**
 * Told about sent and received chat messages; called on the main thread.
 */
public interface XmppMessageListener {

    /**
     * success is 1 when the chat server confirmed the message with this packetId.
     */
    void onMessageSent(int success, String packetId);

    /**
     * Returns true to keep the incoming message from the listeners after this one.
     */
    boolean onMessageIntercept(String msgId, ChatMessage message, boolean debug);
}
