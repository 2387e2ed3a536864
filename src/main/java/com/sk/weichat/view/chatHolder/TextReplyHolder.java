/*
 * Shows a text message together with a quoted reply line. The main text is set up as in
 * TextHolder's normal mode but with a base font size of 14, including the read-and-burn prompt.
 * When the message has a non-empty objectId, the ChatMessage constructor builds the quoted message
 * from it, and that message supplies the sender name and a short summary, decrypted first when
 * flagged encrypted. Clicks on the quote and on the text, and long presses on the text, go to
 * clickHandler with this holder and the bound message.
 */
package com.sk.weichat.view.chatHolder;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.AppLog;
import com.sk.weichat.R;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.util.CryptoUtil;
import com.sk.weichat.util.EmojiUtil;
import com.sk.weichat.util.LogUtil;
import com.sk.weichat.util.PreferenceUtil;
import com.sk.weichat.util.SecretKeyUtil;
import com.sk.weichat.util.TextFormatUtil;
import com.sk.weichat.util.link.HttpTextView;

public class TextReplyHolder extends BaseChatHolder {
    public HttpTextView textContent;
    public HttpTextView replyContent;
    public TextView fireTimeTv;

    @Override
    public void bindViews(View view) {
        textContent = view.findViewById(R.id.chat_text);
        replyContent = view.findViewById(R.id.chat_text_replay);

        warpView = view.findViewById(R.id.chat_warp_view);
        if (!fromSelf)
            fireTimeTv = view.findViewById(R.id.tv_fire_time);
    }

    @Override
    public boolean supportsReply() {
        return true;
    }

    @Override
    public boolean isBubbleShown() {
        return true;
    }

    @Override
    public void bindMessage(ChatMessage message) {
        // The stored offset is added to 14, e.g. a stored 2 gives 16, two less than a plain
        // TextHolder row with the same setting.
        int fontSize = PreferenceUtil.getInt(context, "font_size") + 14;
        textContent.setTextSize(fontSize);
        CharSequence content = EmojiUtil.format(TextFormatUtil.formatContent(message.getContent()), true);
        textContent.setTextColor(context.getResources().getColor(R.color.app_black));
        // Only received read-and-burn messages can show the red tap prompt instead of their
        // content.
        if (message.getIsReadDel() && !fromSelf) {
            if (message.isGroup() || message.isSendRead()) {// 群聊或者已读过的消息,不再显示提示信息
                textContent.setText(content);
            } else {
                textContent.setText(R.string.tip_click_to_read);
                textContent.setTextColor(context.getResources().getColor(R.color.redpacket_bg));
            }
        } else {
            textContent.setText(content);
        }
        if (!TextUtils.isEmpty(message.getObjectId())) {
            replyContent.setVisibility(View.VISIBLE);

            ChatMessage quotedMessage = new ChatMessage(message.getObjectId());
            /// 解密被回复的消息
            if (quotedMessage.getIsEncrypt() == 1) {
                try {
                    // The key is generated from the quoted message's send time followed by its
                    // packet id, joined into one string.
                    String chatKey = SecretKeyUtil.generate(quotedMessage.getTimeSend() + quotedMessage.getPacketId());
                    quotedMessage.setContent(CryptoUtil.decrypt(quotedMessage.getContent(), chatKey));
                } catch (Exception e) {
                    LogUtil.log(quotedMessage.toJsonString());
                    AppLog.error("解密失败<" + quotedMessage.getPacketId() + ">", e);
                }
            }
            SpannableStringBuilder replyText = new SpannableStringBuilder();
            // The quote reads "sender: summary" and is rebuilt on every bind from the objectId.
            replyText.append(quotedMessage.getFromUserName()).append(": ")
                    .append(EmojiUtil.format(quotedMessage.getSimpleContent(context), false));
            replyContent.setText(replyText);
        } else {
            replyContent.setVisibility(View.GONE);
        }
        // The reply listener is set even when the quote is hidden; a GONE view receives no clicks.
        replyContent.setOnClickListener(this::onReplyClick);
        textContent.setUrlText(textContent.getText());
        textContent.setOnClickListener(this::onTextClick);
        textContent.setOnLongClickListener(this::onTextLongClick);
    }

    private void onReplyClick(View view) {
        clickHandler.handleReplyClick(view, this, message);
    }

    private void onTextClick(View view) {
        clickHandler.handleTextClick(warpView, this, message);
    }

    private boolean onTextLongClick(View view) {
        // Unlike TextHolder, no touch position is recorded here, so the long press goes to
        // handleLongClick with only the view, holder and message.
        clickHandler.handleLongClick(view, this, message);
        // 此事件返回true
        return true;
    }

    /**
     * 是否显示阅后即焚View
     */
    public void setFireTimeVisible(boolean isVisible) {
        if (fireTimeTv != null)
            fireTimeTv.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getLayoutId(boolean isFromSelf) {
        return isFromSelf ? R.layout.chat_from_item_text_replay : R.layout.chat_to_item_text_replay;
    }

    @Override
    protected void onContentClick(View v) {
    }

}
