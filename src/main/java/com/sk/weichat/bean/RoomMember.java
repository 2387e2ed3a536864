/*
 * Data for one group member. getCardName hides the fallback to nickname, so lists can show the
 * in-group name without checking for it.
 */
package com.sk.weichat.bean;

/**
 * A group member; role 1 owner, 2 manager; status 100 marks a member picked in a list.
 */
public class RoomMember {
    private String userId;
    private String userName;
    private String nickname;
    private String cardName;
    /**
     * Any value other than 1 or 2 counts as neither owner nor manager.
     */
    private int role;
    private int status;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    // The name shown in the group: the nickname unless a card name was set.
    public String getCardName() {
        // Null and "" both fall back: card name "" with nickname "N" shows "N", and card name "C"
        // shows "C". An empty card name can't be told apart from one never set through this
        // getter.
        return cardName == null || cardName.isEmpty() ? nickname : cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
