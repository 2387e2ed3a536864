/*
 * Holds the server config as parsed, with raw ints and strings. AppConfig.initConfig reads it to
 * build the URLs and to turn the int switches into booleans, where only 1 means on. Switches that
 * start at 1 stay on unless the parsed data says otherwise; those that start at 0 stay off.
 */
package com.sk.weichat.bean;

/**
 * The server's config answer: the API base address and the switches the app reads.
 */
public class ConfigBean {
    /**
     * Must be non-empty for AppConfig to fill anything. A trailing slash is optional, because
     * initConfig adds one when it is missing.
     */
    private String apiUrl;
    /**
     * Optional; when empty, AppConfig uses the default upload path under apiUrl.
     */
    private String uploadUrl;
    /**
     * Optional; when empty, AppConfig uses avatar/ under apiUrl.
     */
    private String downloadAvatarUrl;
    private String xmppHost;
    private int xmppPort;
    private String address;
    private int isOpenCluster;
    /**
     * Starts at 1, so registration stays allowed unless the config sets another value.
     */
    private int isOpenRegister = 1;
    /**
     * Only 1 turns on username login in AppConfig; the default 0 leaves it off.
     */
    private int regeditPhoneOrName;
    private int isOpenImageCode = 1;
    private int enableWithdraw = 1;
    private int enableCashOut;

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getDownloadAvatarUrl() {
        return downloadAvatarUrl;
    }

    public void setDownloadAvatarUrl(String downloadAvatarUrl) {
        this.downloadAvatarUrl = downloadAvatarUrl;
    }

    public String getXmppHost() {
        return xmppHost;
    }

    public void setXmppHost(String xmppHost) {
        this.xmppHost = xmppHost;
    }

    public int getXmppPort() {
        return xmppPort;
    }

    public void setXmppPort(int xmppPort) {
        this.xmppPort = xmppPort;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getIsOpenCluster() {
        return isOpenCluster;
    }

    public void setIsOpenCluster(int isOpenCluster) {
        this.isOpenCluster = isOpenCluster;
    }

    public int getIsOpenRegister() {
        return isOpenRegister;
    }

    public void setIsOpenRegister(int isOpenRegister) {
        this.isOpenRegister = isOpenRegister;
    }

    public int getRegeditPhoneOrName() {
        return regeditPhoneOrName;
    }

    public void setRegeditPhoneOrName(int regeditPhoneOrName) {
        this.regeditPhoneOrName = regeditPhoneOrName;
    }

    public int getIsOpenImageCode() {
        return isOpenImageCode;
    }

    public void setIsOpenImageCode(int isOpenImageCode) {
        this.isOpenImageCode = isOpenImageCode;
    }

    public int getEnableWithdraw() {
        return enableWithdraw;
    }

    public void setEnableWithdraw(int enableWithdraw) {
        this.enableWithdraw = enableWithdraw;
    }

    public int getEnableCashOut() {
        return enableCashOut;
    }

    public void setEnableCashOut(int enableCashOut) {
        this.enableCashOut = enableCashOut;
    }
}
