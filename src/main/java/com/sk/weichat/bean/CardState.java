/*
 * Plain bean for the user's card account: its id and the phone number tied to it, both strings,
 * with no logic.
 */
package com.sk.weichat.bean;

/**
 * The user's card account, when opened.
 */
public class CardState {
    private String id;
    private String mobile;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
