package com.sk.weichat.bean.event;

/**
 * A login finished elsewhere; login screens close.
 */
public class MessageLogin {
}
