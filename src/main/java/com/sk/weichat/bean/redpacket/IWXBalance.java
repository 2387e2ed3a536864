/*
 * Holds what is needed to open the recharge mini program: the two app ids, the page path inside it
 * and a token. It has plain getters and setters, which keep the underscored names; every field is
 * null until set.
 */
package com.sk.weichat.bean.redpacket;

/**
 * Mini program to open for a WeChat recharge.
 */
public class IWXBalance {
    private String app_id;
    private String origin_app_id;
    private String path;
    private String token;

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getOrigin_app_id() {
        return origin_app_id;
    }

    public void setOrigin_app_id(String origin_app_id) {
        this.origin_app_id = origin_app_id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
