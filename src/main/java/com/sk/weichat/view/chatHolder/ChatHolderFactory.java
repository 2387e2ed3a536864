/*
 * Turns one ChatMessage into a ready chat row. The message type picks a holder class, and the
 * holder receives the context, both user ids and the click handler. The layout for the sender's
 * side is then inflated and the message bound. The holder is stored as the view's tag so callers
 * can get it back from the row.
 */
package com.sk.weichat.view.chatHolder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sk.weichat.bean.message.ChatMessage;

/**
 * Picks the row for a message type, inflates it and binds the message. The view's tag is the
 * holder.
 */
class ChatHolderFactory {
    /**
     * These message types have their own row; every other type falls back to TextHolder.
     */
    static final int TYPE_TIP = 10;
    static final int TYPE_TEXT_IMG_MANY = 11;
    static final int TYPE_REPLY = 12;
    static final int TYPE_TRANSFER = 13;
    static final int TYPE_SHAKE = 14;
    static final int TYPE_REQUEST_CHAT_KEY = 15;

    static View createView(Context context, ViewGroup parent, ChatMessage message, String loginUserId,
                           String friendUserId, BaseChatHolder.ChatClickHandler clickHandler) {
        BaseChatHolder holder;
        switch (message.getType()) {
            case TYPE_TIP:
                holder = new SystemMessageHolder();
                break;
            case TYPE_TEXT_IMG_MANY:
                holder = new TextImgManyHolder();
                break;
            case TYPE_REPLY:
                holder = new TextReplyHolder();
                break;
            case TYPE_TRANSFER:
                holder = new TransferHolder();
                break;
            case TYPE_SHAKE:
                holder = new ShakeHolder();
                break;
            case TYPE_REQUEST_CHAT_KEY:
                holder = new RequestChatKeyHolder();
                break;
            default:
                holder = new TextHolder();
        }
        holder.context = context;
        holder.loginUserId = loginUserId;
        holder.friendUserId = friendUserId;
        holder.clickHandler = clickHandler;
        // fromSelf must be known before inflation because it picks the layout. TextUtils.equals
        // treats two nulls as equal, so a message with no sender counts as the user's own when
        // loginUserId is null too.
        holder.fromSelf = TextUtils.equals(message.getFromUserId(), loginUserId);
        View view = LayoutInflater.from(context).inflate(holder.getLayoutId(holder.fromSelf), parent, false);
        holder.bindViews(view);
        view.setTag(holder);
        // bind comes last because it needs warpView from bindViews and the fields set above.
        holder.bind(message);
        return view;
    }
}
