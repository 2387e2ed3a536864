/*
 * Prepares message strings as spannable text.
 */
package com.sk.weichat.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class TextFormatUtil {

    // Message text ready for spans: null becomes empty, line ends are kept.
    public static CharSequence formatContent(String content) {
        // Only "\r\n" pairs become "\n"; a lone '\r' stays.
        return new SpannableString(content == null ? "" : content.replace("\r\n", "\n"));
    }

    // content followed by actionText, the action drawn in color.
    public static SpannableString colorText(int color, String content, String actionText) {
        String text = (content == null ? "" : content) + actionText;
        SpannableString span = new SpannableString(text);
        // The span covers only the action part: content "ab" and action "cd" colour positions 2 to
        // 4. Null content leaves just the coloured action.
        span.setSpan(new ForegroundColorSpan(color), text.length() - actionText.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
