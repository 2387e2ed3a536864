/*
 * Shows a chat partner's avatar through the shared AvatarLoader.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.util.AttributeSet;

import com.sk.weichat.bean.Friend;
import com.sk.weichat.helper.AvatarLoader;

/**
 * Avatar of a chat partner (friend or group) in the recent chats list.
 */
public class MessageAvatar extends HeadView {

    public MessageAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void fillData(Friend friend) {
        // friend must not be null. Its display name and user id are passed to the loader.
        AvatarLoader.getInstance().displayNamedAvatar(friend.getShowName(), friend.getUserId(), this, true);
    }
}
