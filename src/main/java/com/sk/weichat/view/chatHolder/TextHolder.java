/*
 * Binds text messages in two modes. When the sender id equals systemUserId and the content holds
 * both 【 and 】, the normal text view is hidden and each content line becomes its own TextView in
 * itemsContainer. Lines wrapped wholly in those brackets are coloured blue and clickable, and a
 * click hands clickHandler a new message that holds the bracket-stripped text. In the other mode
 * the normal text view shows formatted, emoji-rendered content, honouring read-and-burn state and
 * the font-size preference. It routes click and long click to clickHandler, and a touch listener
 * keeps the ACTION_DOWN event for the long press.
 */
package com.sk.weichat.view.chatHolder;

import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.R;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.util.DensityUtils;
import com.sk.weichat.util.EmojiUtil;
import com.sk.weichat.util.PreferenceUtil;
import com.sk.weichat.util.TextFormatUtil;
import com.sk.weichat.util.link.HttpTextView;

import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextHolder extends BaseChatHolder {
    public HttpTextView textContent;
    public TextView fireTimeTv;
    /**
     * Public and static, so every holder shares one value that other code may reassign;
     * bindMessage compares sender ids against it.
     */
    public static String systemUserId = "1200";
    private LinearLayout itemsContainer;

    @Override
    public void bindViews(View view) {
        textContent = view.findViewById(R.id.chat_text);

        warpView = view.findViewById(R.id.chat_warp_view);

        itemsContainer = view.findViewById(R.id.l_s);

        // fireTimeTv is looked up only in received layouts and stays null for sent ones, which
        // setFireTimeVisible checks for.
        if (!fromSelf)
            fireTimeTv = view.findViewById(R.id.tv_fire_time);
    }

    @Override
    public boolean supportsReply() {
        return true;
    }

    public void printBracketedInput() {
        Scanner scanner = new Scanner(System.in);
        while (scanner.hasNext()) {
            String input = scanner.nextLine();
            Matcher matcher = Pattern.compile("\\[(.*?)]").matcher(input);
            while (matcher.find()) {
                System.out.println(matcher.group(1));
            }
        }
        scanner.close();
    }

    @Override
    public void bindMessage(ChatMessage message) {
        // Both the sender id and the content are dereferenced directly, so neither may be null for
        // a message bound here.
        if (message.getFromUserId().equals(systemUserId) && (message.getContent().contains("【") && message.getContent().contains("】"))) {
            // Margins are converted from dp to pixels once, and the single LayoutParams object is
            // shared by every line view.
            int sideMargin = DensityUtils.dip2px(context, 16f);
            int topMargin = DensityUtils.dip2px(context, 5f);
            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            textViewParams.setMargins(sideMargin, topMargin, sideMargin, 0);
            // Each line becomes one row and empty middle lines stay, e.g. "a\n\nb" gives three
            // rows, the middle one blank and not clickable.
            String[] lines = message.getContent().split("\n");
            Log.i(systemUserId, "----------" + JSON.toJSONString(lines));
            Log.i("ChatMessage", "----------" + JSON.toJSONString(message));

            // 隐藏 textContent
            textContent.setVisibility(View.GONE);
            // Clearing first keeps rows from an earlier bind of this reused holder from stacking
            // up.
            itemsContainer.removeAllViews();

            for (String line : lines) {
                TextView textView = new TextView(context);
                textView.setText(line);
                textView.setTextSize(14);
                textView.setGravity(Gravity.CENTER_VERTICAL);

                // A line counts as an item only when 【 is its first character and 】 its last. For
                // example "【Help】" is clickable but "see 【Help】" is not, and "【】" is clickable
                // with empty extracted text.
                if (line.indexOf("【") == 0 && line.indexOf("】") == line.length() - 1) {
                    textView.setTextColor(ContextCompat.getColor(context, R.color.blue));
                    textView.setOnClickListener(v -> onBracketItemClick(line, message, v));
                }

                textView.setLayoutParams(textViewParams);
                itemsContainer.addView(textView);

            }
            // Returning here skips the normal-text setup below, including the listener
            // assignments.
            return;
        }
        // A recycled row may have shown bracket rows: the text view comes back and the rows go.
        textContent.setVisibility(View.VISIBLE);
        itemsContainer.removeAllViews();
        // The stored preference is an offset on a base of 16, e.g. a stored 2 gives 18 sp.
        int fontSize = PreferenceUtil.getInt(context, "font_size") + 16;
        textContent.setTextSize(fontSize);
        CharSequence content = EmojiUtil.format(TextFormatUtil.formatContent(message.getContent()), true);
        textContent.setTextColor(ContextCompat.getColor(context, R.color.app_black));
        // Only received read-and-burn messages can be hidden behind the red tap prompt; my own
        // always show their content.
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
        // setUrlText gets whatever text was just set, the prompt included, so it must come after
        // all the branches above.
        textContent.setUrlText(textContent.getText());
        textContent.setOnClickListener(this::onTextClick);
        textContent.setOnLongClickListener(this::onTextLongClick);
        textContent.setOnTouchListener(this::onTextTouch);
    }

    private void onBracketItemClick(String line, ChatMessage message, View view) {
        // Dropping the first and last characters removes the brackets, e.g. "【Help】" becomes
        // "Help". The new message carries only the sender and that content, and itemsContainer is
        // passed as the view.
        String extractedText = line.substring(1, line.length() - 1);
        ChatMessage newMessage = new ChatMessage();
        newMessage.setFromUserId(message.getFromUserId());
        newMessage.setContent(extractedText);
        clickHandler.handleTextClick(itemsContainer, this, newMessage);
    }


    @Override
    public boolean isBubbleShown() {
        return true;
    }

    /**
     * Holds a copy of the latest ACTION_DOWN event (the framework recycles the one it hands in) so
     * the long-press handler knows where the touch began.
     */
    private MotionEvent lastTouchEvent;

    private void onTextClick(View view) {
        clickHandler.handleTextClick(warpView, this, message);
    }

    private boolean onTextLongClick(View view) {
        // lastTouchEvent is still null if no ACTION_DOWN has reached this view since the holder
        // was created.
        clickHandler.handleTextLongClick(view, lastTouchEvent, this, message);
        // 会消费掉此长按事件
        return true;
    }

    private boolean onTextTouch(View view, MotionEvent event) {
        // 保存点击位置信息, 以便长按事件发生时使用
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchEvent = MotionEvent.obtain(event);
        }
        // 不消费此事件
        return false;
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
        return isFromSelf ? R.layout.chat_from_item_text : R.layout.chat_to_item_text;
    }

    @Override
    protected void onContentClick(View v) {
    }

}
