/*
 * Public fields with no accessors, filled straight from the parsed answer.
 */
package com.sk.weichat.bean;

/**
 * Token for one real-name verification, and the id to ask its result with.
 */
public class RPToken {
    public String token;
    public String bizId;
}
