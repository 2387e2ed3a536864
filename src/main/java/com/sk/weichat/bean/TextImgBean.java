/*
 * Public fields only; each article in the message maps to one instance.
 */
package com.sk.weichat.bean;

/**
 * One article of a multi-article message.
 */
public class TextImgBean {
    public String title;
    public String img;
    public String url;
}
