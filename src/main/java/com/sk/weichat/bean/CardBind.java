/*
 * Plain holder for one id given by the server; the class has no logic beyond its getter and
 * setter.
 */
package com.sk.weichat.bean;

/**
 * The order a card binding SMS belongs to.
 */
public class CardBind {
    private String ncountOrderId;

    public String getNcountOrderId() {
        return ncountOrderId;
    }

    public void setNcountOrderId(String ncountOrderId) {
        this.ncountOrderId = ncountOrderId;
    }
}
