/*
 * Base for chat message rows. ChatHolderFactory fills the shared fields, and bind then stores the
 * message, wires the bubble's click and long press, and hands display to the subclass's
 * bindMessage. The boolean hooks let a subclass turn off long press or report reply, bubble,
 * divider and avatar behaviour; the defaults describe a plain row.
 */
package com.sk.weichat.view.chatHolder;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.sk.weichat.bean.message.ChatMessage;

/**
 * Base of the chat rows: the row inflates getLayoutId(fromSelf), finds its views in bindViews and
 * shows a message in bindMessage. Taps on the bubble reach onContentClick; long presses and text
 * taps go to the click handler.
 */
abstract class BaseChatHolder implements View.OnClickListener {
    Context context;
    ChatMessage message;
    /**
     * The bubble; set by bindViews.
     */
    View warpView;
    boolean fromSelf;
    String loginUserId;
    /**
     * The chat's other side: a friend's user id or a group's id.
     */
    String friendUserId;
    ChatClickHandler clickHandler;

    public abstract int getLayoutId(boolean isFromSelf);

    public abstract void bindViews(View view);

    public abstract void bindMessage(ChatMessage message);

    protected abstract void onContentClick(View v);

    void bind(ChatMessage message) {
        this.message = message;
        // A row with no bubble (warpView left null by bindViews) gets no click or long-press
        // wiring, but bindMessage still runs.
        if (warpView != null) {
            warpView.setOnClickListener(this);
            // The long-press listener is set again on every bind, or cleared to null when long
            // press is off, so rebinding never leaves an old handler in place. It reads
            // this.message when pressed, so it always acts on the most recently bound message.
            warpView.setOnLongClickListener(isLongPressEnabled() ? v -> {
                clickHandler.handleLongClick(v, this, this.message);
                return true;
            } : null);
        }
        bindMessage(message);
    }

    @Override
    public void onClick(View v) {
        onContentClick(v);
    }

    public boolean supportsReply() {
        return false;
    }

    public boolean isBubbleShown() {
        return false;
    }

    public boolean isDividerVisible() {
        return true;
    }

    public boolean isLongPressEnabled() {
        return true;
    }

    public boolean isAvatarShown() {
        return true;
    }

    public void setExtraText(String text) {
    }

    /**
     * Formats with the holder's context, so context must be set before any call.
     */
    String getString(int resId, Object... args) {
        return context.getString(resId, args);
    }

    /**
     * What the chat screen does with taps and long presses on a row.
     */
    interface ChatClickHandler {
        void handleTextClick(View view, BaseChatHolder holder, ChatMessage message);

        void handleTextLongClick(View view, MotionEvent event, BaseChatHolder holder, ChatMessage message);

        void handleReplyClick(View view, BaseChatHolder holder, ChatMessage message);

        void handleLongClick(View view, BaseChatHolder holder, ChatMessage message);
    }
}
