/*
 * Shows a shake message as a frame animation whose drawable depends on who sent it, plays the
 * animation once per message, and marks the message read on every bind. The download flag serves
 * as a played marker. The first bind sets the flag, restarts the animation and posts a
 * MessageEventClickable, and later binds leave the drawable still. Taps post the same event again.
 */
package com.sk.weichat.view.chatHolder;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.sk.weichat.R;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.bean.event.MessageEventClickable;
import com.sk.weichat.bean.message.ChatMessage;

import de.greenrobot.event.EventBus;

class ShakeHolder extends BaseChatHolder {
    ImageView shakeIv;

    @Override
    public void bindViews(View view) {
        shakeIv = view.findViewById(R.id.chat_image);

        warpView = view.findViewById(R.id.chat_warp_view);
    }

    @Override
    public boolean isBubbleShown() {
        return true;
    }

    @Override
    public void bindMessage(ChatMessage message) {
        shakeIv.setBackgroundResource(message.isMySend() ? R.drawable.shake_frame : R.drawable.shake_frame_f);
        // Because the flag is set before the animation starts, a row scrolled back into view does
        // not shake again.
        if (!message.isDownload()) {
            message.setDownload(true);
            AnimationDrawable anim = (AnimationDrawable) shakeIv.getBackground();
            // 重新开始播放动画
            if (anim.isRunning()) {
                anim.stop();
            }
            anim.start();
            EventBus.getDefault().post(new MessageEventClickable(this.message));
        }

        // 标记已读
        if (message.isMySend()) {
            // The read mark is filed under the conversation's other party: the recipient for my
            // own shake, the sender for a received one.
            ChatMessageDao.getInstance().markRead(loginUserId, message.getToUserId(), message.getPacketId());
        } else {
            ChatMessageDao.getInstance().markRead(loginUserId, message.getFromUserId(), message.getPacketId());
        }
    }

    @Override
    protected void onContentClick(View v) {
        EventBus.getDefault().post(new MessageEventClickable(message));
    }

    @Override
    public int getLayoutId(boolean isFromSelf) {
        return isFromSelf ? R.layout.chat_from_item_shake : R.layout.chat_to_item_shake;
    }
}
