/*
 * Renders a chat row that asks for a group chat key. bindMessage shows the sender's named avatar
 * and the request text, and enables the bottom button only while the message's file size is not 2.
 * Tapping the button runs sendChatKey, which shows a toast instead of sending in two cases: the
 * request came from the logged-in user, or the local friend record for this chat has its
 * lost-chat-key flag set to 1. Otherwise sendChatKey marks the message handled, sends it through
 * MessageSender and binds it again, so the button turns grey and inert.
 */
package com.sk.weichat.view.chatHolder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.ui.message.MessageSender;
import com.sk.weichat.util.ToastUtil;

class RequestChatKeyHolder extends BaseChatHolder {
    ImageView requestIv;
    TextView requestTv;
    TextView bottomTv;

    @Override
    public void bindViews(View view) {
        requestIv = view.findViewById(R.id.request_iv);
        requestTv = view.findViewById(R.id.request_tv);
        bottomTv = view.findViewById(R.id.tv_bottom);

        warpView = view.findViewById(R.id.chat_warp_view);
    }

    @Override
    public boolean isBubbleShown() {
        return true;
    }

    @Override
    public boolean isDividerVisible() {
        return false;
    }

    @Override
    public void bindMessage(ChatMessage message) {
        AvatarLoader.getInstance().displayNamedAvatar(message.getFromUserName(), message.getFromUserId(), requestIv, true);
        requestTv.setText(getString(R.string.request_chat_key_group, message.getFromUserName()));
        if (message.getFileSize() == 2) {// fileSize 为 2 表示已处理过该请求
            bottomTv.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.Grey_500));
            // Holders are reused, so the listener must be cleared here; otherwise a row rebound to
            // a handled request would keep the listener from an earlier unhandled one.
            bottomTv.setOnClickListener(null);
        } else {
            bottomTv.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.app_black));
            bottomTv.setOnClickListener(v -> sendChatKey(message, v));
        }
    }

    private void sendChatKey(ChatMessage message, View v) {
        // A request from the logged-in user only produces a toast; nothing is sent and the message
        // stays unhandled.
        if (TextUtils.equals(message.getFromUserId(), loginUserId)) {
            ToastUtil.showToast(context, getString(R.string.self_cannot_send_chat_key_to_self));
            return;
        }

        // The record looked up is the chat peer's (friendUserId), not the requester's; a null
        // record passes this check.
        Friend friend = FriendDao.getInstance().getFriend(loginUserId, friendUserId);
        if (friend != null && friend.getIsLostChatKeyGroup() == 1) {
            ToastUtil.showToast(context, getString(R.string.you_cannot_send_chat_key_to_self));
            return;
        }
        // The message is marked handled before it is sent, so it carries that state; binding it
        // again greys the button and drops this listener.
        message.setFileSize(2);
        MessageSender.send(message);
        bindMessage(message);
    }

    @Override
    protected void onContentClick(View v) {
    }

    @Override
    public int getLayoutId(boolean isFromSelf) {
        // Sent messages use the from layout and received ones the to layout; bindViews expects the
        // same ids in both.
        return isFromSelf ? R.layout.chat_from_item_request_chat_key : R.layout.chat_to_item_request_chat_key;
    }

}
