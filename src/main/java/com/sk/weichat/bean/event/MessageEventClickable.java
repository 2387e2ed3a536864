/*
 * Immutable event that carries the ChatMessage object itself, not a copy, so receivers see its
 * current fields.
 */
package com.sk.weichat.bean.event;

import com.sk.weichat.bean.message.ChatMessage;

/**
 * A chat message became clickable (its one-off effect has played).
 */
public class MessageEventClickable {
    public final ChatMessage message;

    public MessageEventClickable(ChatMessage message) {
        this.message = message;
    }
}
