/*
 * Data for one contact row, shared by friends and groups. The ints carry server codes, and
 * getShowName picks the label that lists show.
 */
package com.sk.weichat.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A friend or, with roomFlag != 0, a group. status 2 / 8 is a friend; groupStatus 1 kicked, 2 disbanded, 3 disabled; roomTalkTime is the mute end in seconds.
 */
public class Friend {
    private String userId;
    private String nickName;
    private String remarkName;
    /**
     * Only the codes named in the class comment have meaning; nothing here checks other values.
     */
    private int status;
    private int roomFlag;
    private long roomTalkTime;
    private int groupStatus;
    private int isLostChatKeyGroup;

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

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRoomFlag() {
        return roomFlag;
    }

    public void setRoomFlag(int roomFlag) {
        this.roomFlag = roomFlag;
    }

    public long getRoomTalkTime() {
        return roomTalkTime;
    }

    public void setRoomTalkTime(long roomTalkTime) {
        this.roomTalkTime = roomTalkTime;
    }

    public int getGroupStatus() {
        return groupStatus;
    }

    public void setGroupStatus(int groupStatus) {
        this.groupStatus = groupStatus;
    }

    public int getIsLostChatKeyGroup() {
        return isLostChatKeyGroup;
    }

    public void setIsLostChatKeyGroup(int isLostChatKeyGroup) {
        this.isLostChatKeyGroup = isLostChatKeyGroup;
    }

    /**
     * Left out of fastjson output, so the derived name is never written into the JSON next to
     * nickName and remarkName.
     */
    @JSONField(serialize = false)
    public String getShowName() {
        // A remark wins only when it is non-empty: remark "R" shows "R", while a null or "" remark
        // shows nickName, which may itself be null.
        return TextUtils.isEmpty(remarkName) ? nickName : remarkName;
    }
}
