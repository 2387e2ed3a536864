package com.sk.weichat.bean.event;

/**
 * A payment went through.
 */
public class EventPaySuccess {
}
