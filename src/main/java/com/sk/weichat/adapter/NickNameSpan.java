/*
 * Makes a nickname inside styled text clickable: tapping it opens that user's profile screen, and
 * it is drawn in a link colour with no underline. appendNickName appends the name to a builder and
 * attaches the span over exactly the appended characters.
 */
package com.sk.weichat.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.sk.weichat.R;
import com.sk.weichat.ui.other.BasicInfoActivity;

public class NickNameSpan extends ClickableSpan {
    /**
     * -1 means no custom colour, and in that case updateDrawState uses the link_nick_name_color
     * resource instead.
     */
    int color = -1;
    private Context context;
    private String userId;
    private String nickName;

    public NickNameSpan(int color, Context context, String userId, String nickName) {
        if (color != -1) {
            this.color = color;
        }
        this.context = context;
        this.userId = userId;
        this.nickName = nickName;
    }

    public NickNameSpan(Context context, String userId, String nickName) {
        this(-1, context, userId, nickName);
    }

    @Override
    public void onClick(View v) {
        BasicInfoActivity.start(context, userId);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (color == -1) {
            ds.setColor(context.getResources().getColor(R.color.link_nick_name_color));
        } else {
            ds.setColor(color);
        }
        ds.setUnderlineText(false);
    }

    public static void appendNickName(Context context, SpannableStringBuilder builder, String nickName, String userId) {
        builder.append(nickName);
        // The start is the end minus the name's length. For example, a builder holding "Hi " plus
        // "Bob" gives end 6, so the span covers 3 to 6. The exclusive flags keep text typed at
        // either edge out of the span.
        int end = builder.length();
        builder.setSpan(new NickNameSpan(context, userId, nickName), end - nickName.length(), end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

}
