/*
 * Shows a system notice as text with no avatar and no long press. Its colour is black when the
 * peer is a friend and the default system colour otherwise. bindMessage builds a base text with
 * TextFormatUtil.colorText and keeps it in the text field. setExtraText can later add a bracketed
 * suffix, and applyText always builds the display from that stored base, so at most one suffix is
 * shown.
 */
package com.sk.weichat.view.chatHolder;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.util.FriendUtil;
import com.sk.weichat.util.TextFormatUtil;

/**
 * 系统类消息
 */
class SystemMessageHolder extends BaseChatHolder {
    TextView contentTv;
    private String extraText;
    /**
     * The bound message's text, without extraText.
     */
    private CharSequence text;

    @Override
    public void bindViews(View view) {
        contentTv = view.findViewById(R.id.chat_content_tv);
        // The colour is chosen here rather than in bindMessage, so it reflects the friend status
        // at the moment the views are bound.
        if (FriendUtil.isFriend(loginUserId, friendUserId)) {
            contentTv.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.app_black));
        } else {
            contentTv.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.system_default_text_color));
        }

        warpView = contentTv;
    }

    @Override
    public boolean isDividerVisible() {
        return true;
    }

    @Override
    public boolean isLongPressEnabled() {
        return false;
    }

    @Override
    public boolean isAvatarShown() {
        return false;
    }

    @Override
    public void bindMessage(ChatMessage message) {
        // A new bind drops the extra text set for the message bound before.
        extraText = null;
        // A file size of 83 selects the chat_red label. Any other value gets has_confirm when the
        // download flag is set and to_confirm otherwise.
        if (message.getFileSize() == 83) {
            text = TextFormatUtil.colorText(Color.parseColor("#EB9F4F"), message.getContent(), getString(R.string.chat_red));
        } else {
            String actionText = getString(message.isDownload() ? R.string.has_confirm : R.string.to_confirm);
            text = TextFormatUtil.colorText(Color.parseColor("#6699FF"), message.getContent(), actionText);
        }
        applyText(text);

        // The whole text view is the click target; onContentClick is empty here, so any reaction
        // comes from the shared click handling.
        contentTv.setOnClickListener(this);
    }

    @Override
    public void setExtraText(String text) {
        // extraText is appended to the bound text, so setting it again replaces the earlier one.
        extraText = text;
        applyText(this.text);
    }

    private void applyText(CharSequence originalText) {
        // Null or empty extra text shows the base text unchanged. Otherwise a new Editable copy
        // gets "(extra)" appended, e.g. base "Joined" with extra "2" shows "Joined(2)", and the
        // stored base is left as it was.
        if (!TextUtils.isEmpty(extraText)) {
            Editable editable = Editable.Factory.getInstance().newEditable(originalText);
            editable.append("(").append(extraText).append(")");
            contentTv.setText(editable);
        } else {
            contentTv.setText(originalText);
        }
    }

    @Override
    public int getLayoutId(boolean isFromSelf) {
        return R.layout.chat_item_system;
    }

    @Override
    protected void onContentClick(View v) {
    }

}
