/*
 * Holds one chat message and moves it to and from JSON with fastjson. toJsonString writes the
 * bean's properties, and the String constructor parses that JSON back into a new instance's
 * fields. Local flags such as upload, download and sendRead travel in the JSON with the rest.
 * isMySend is worked out at call time against the session user from CoreManager, and
 * getSimpleContent turns media types into a short label.
 */
package com.sk.weichat.bean.message;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.User;
import com.sk.weichat.ui.base.CoreManager;

/**
 * A chat message: type 1 text, 2 image, 6 video, 9 file, others per ChatHolderFactory. Sent and stored as its JSON.
 */
public class ChatMessage {
    private int type;
    private String content;
    private String fromUserId;
    private String fromUserName;
    private String toUserId;
    private String packetId;
    private long timeSend;
    private String objectId;
    private String filePath;
    private int fileSize;
    private int isEncrypt;
    private boolean isReadDel;
    private boolean group;
    private boolean sendRead;
    private boolean upload;
    private boolean download;

    public ChatMessage() {
    }

    // Rebuilds a message from its JSON (toJsonString).
    public ChatMessage(String json) {
        // Fills this object's own fields from the JSON through the matching properties; keys
        // absent from the JSON leave fields at their defaults.
        new DefaultJSONParser(json).parseObject(this);
    }

    public String toJsonString() {
        return JSON.toJSONString(this);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public long getTimeSend() {
        return timeSend;
    }

    public void setTimeSend(long timeSend) {
        this.timeSend = timeSend;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getIsEncrypt() {
        return isEncrypt;
    }

    public void setIsEncrypt(int isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    /**
     * The getter name sets the JSON key to "isReadDel", so renaming this method would change the
     * key in stored messages.
     */
    public boolean getIsReadDel() {
        return isReadDel;
    }

    public void setIsReadDel(boolean isReadDel) {
        this.isReadDel = isReadDel;
    }

    /**
     * A boolean getter named isGroup yields the key "group", which matches the field name.
     */
    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public boolean isSendRead() {
        return sendRead;
    }

    public void setSendRead(boolean sendRead) {
        this.sendRead = sendRead;
    }

    public boolean isUpload() {
        return upload;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    @JSONField(serialize = false)
    public boolean isMySend() {
        // The session user is fetched on every call. With no session user the answer is false, and
        // a null fromUserId matches only a null user id, since TextUtils.equals treats two nulls
        // as equal.
        User self = CoreManager.getInstance(MyApplication.getContext()).getSelf();
        return self != null && TextUtils.equals(fromUserId, self.getUserId());
    }

    // One-line summary, e.g. for a quoted message.
    public String getSimpleContent(Context context) {
        // Example: type 2 gives the image label, type 1 returns the text itself, and any type not
        // listed, 0 included, returns content, which may be null.
        switch (type) {
            case 2:
                return context.getString(R.string.msg_image);
            case 6:
                return context.getString(R.string.msg_video);
            case 9:
                return context.getString(R.string.msg_file);
            default:
                return content;
        }
    }
}
