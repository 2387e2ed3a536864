/*
 * Extends User so one parsed login answer gives both the profile and the session data: access
 * token, auth key, the secure-chat and pay-password flags, and the settings block.
 */
package com.sk.weichat.bean;

/**
 * A login answer: the user plus the session it opens.
 */
public class LoginRegisterResult extends User {
    private String accessToken;
    private String authKey;
    private int isSupportSecureChat;
    private int isupdate;
    /**
     * 1 means a pay password is set. MyApplication.initPayPassword stores exactly that comparison
     * for each user.
     */
    private int payPassword;
    private int walletUserNo;
    /**
     * Null unless the answer sets it; LoginAuto.Settings has no fields of its own.
     */
    private LoginAuto.Settings settings;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public int getIsSupportSecureChat() {
        return isSupportSecureChat;
    }

    public void setIsSupportSecureChat(int isSupportSecureChat) {
        this.isSupportSecureChat = isSupportSecureChat;
    }

    public int getIsupdate() {
        return isupdate;
    }

    public void setIsupdate(int isupdate) {
        this.isupdate = isupdate;
    }

    public int getPayPassword() {
        return payPassword;
    }

    public void setPayPassword(int payPassword) {
        this.payPassword = payPassword;
    }

    public int getWalletUserNo() {
        return walletUserNo;
    }

    public void setWalletUserNo(int walletUserNo) {
        this.walletUserNo = walletUserNo;
    }

    public LoginAuto.Settings getSettings() {
        return settings;
    }

    public void setSettings(LoginAuto.Settings settings) {
        this.settings = settings;
    }
}
