/*
 * Immutable event carrying one int count, fixed at construction.
 */
package com.sk.weichat.bean.event;

/**
 * Red dot count of the moments entry changed.
 */
public class MessageEventHongdian {
    public final int number;

    public MessageEventHongdian(int number) {
        this.number = number;
    }
}
