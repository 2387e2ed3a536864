/*
 * Holds the data of one friend request or friendship change: whom it concerns, their nickname, the
 * text shown and the kind of change as an int. It has plain getters and setters only; strings stay
 * null and state stays 0 until set.
 */
package com.sk.weichat.bean.message;

/**
 * A friend request or friendship change; state is the kind of change.
 */
public class NewFriendMessage {
    private String userId;
    private String nickName;
    private String content;
    private int state;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
