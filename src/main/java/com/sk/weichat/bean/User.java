/*
 * Profile bean parsed from server answers. LoginRegisterResult extends it with session data, so a
 * login answer is also a User. The nested Loc holds one latitude and longitude pair.
 */
package com.sk.weichat.bean;

/**
 * A user: the session user, or one listed by the server.
 */
public class User {
    private String userId;
    private String nickName;
    private String account;
    /**
     * Telephone and area code are separate strings, so leading zeros survive in both.
     */
    private String telephone;
    private String areaCode;
    /**
     * Kept as the server's int code; no meaning is given to it here.
     */
    private int sex;
    private int realAuth;
    /**
     * A double, so amounts can show binary rounding unless formatted.
     */
    private double balance;
    /**
     * Stays null unless set, since the field has no initializer.
     */
    private Loc loc;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getRealAuth() {
        return realAuth;
    }

    public void setRealAuth(int realAuth) {
        this.realAuth = realAuth;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public Loc getLoc() {
        return loc;
    }

    public void setLoc(Loc loc) {
        this.loc = loc;
    }

    // 位置
    public static class Loc {
        /**
         * Both coordinates read 0.0 until they are set.
         */
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }
    }
}
