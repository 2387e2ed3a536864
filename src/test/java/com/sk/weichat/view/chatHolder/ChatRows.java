/*
 * Lets tests outside the chatHolder package build a chat row through ChatHolderFactory and then
 * act on its holder, which the row keeps as its view tag. create supplies the click handler, and
 * bind and setExtraText reach the same holder later through the tag. Rows must therefore come from
 * create before the other two methods are used on them.
 */
package com.sk.weichat.view.chatHolder;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.sk.weichat.bean.message.ChatMessage;

import java.util.List;

// Test access to the package-private rows: made by the factory, clicks written to calls as "kind:content".
public class ChatRows {

    public static View create(Context context, ChatMessage message, String loginUserId, String friendUserId, List<String> calls) {
        // The second argument is null. Each recorded string uses the message handed to the
        // handler, which may differ from the one the row was made from.
        return ChatHolderFactory.createView(context, null, message, loginUserId, friendUserId, new BaseChatHolder.ChatClickHandler() {
            @Override
            public void handleTextClick(View view, BaseChatHolder holder, ChatMessage m) {
                calls.add("text:" + m.getContent());
            }

            @Override
            public void handleTextLongClick(View view, MotionEvent event, BaseChatHolder holder, ChatMessage m) {
                calls.add("textLong:" + m.getContent());
            }

            @Override
            public void handleReplyClick(View view, BaseChatHolder holder, ChatMessage m) {
                calls.add("reply:" + m.getContent());
            }

            @Override
            public void handleLongClick(View view, BaseChatHolder holder, ChatMessage m) {
                calls.add("long:" + m.getContent());
            }
        });
    }

    public static void bind(View row, ChatMessage message) {
        ((BaseChatHolder) row.getTag()).bind(message);
    }

    public static void setExtraText(View row, String text) {
        ((BaseChatHolder) row.getTag()).setExtraText(text);
    }
}
