/*
 * A static table maps each code to its emoji text. format scans the original text with a regex and
 * rewrites a copy, so spans already on the text survive. Unknown codes stay as they are.
 */
package com.sk.weichat.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoji codes such as "[微笑]" in message text become the emoji they name.
 */
public class EmojiUtil {
    /**
     * A code is one to eight characters, none of them brackets, between '[' and ']'.
     */
    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]{1,8}]");
    private static final Map<String, String> EMOJI = new HashMap<>();

    static {
        String[] table = {
                "[微笑]", "\uD83D\uDE0A", "[大笑]", "\uD83D\uDE04", "[哭]", "\uD83D\uDE2D",
                "[生气]", "\uD83D\uDE20", "[惊讶]", "\uD83D\uDE2E", "[害羞]", "\uD83D\uDE33",
                "[爱心]", "\u2764\uFE0F", "[点赞]", "\uD83D\uDC4D", "[握手]", "\uD83E\uDD1D",
                "[玫瑰]", "\uD83C\uDF39", "[红包]", "\uD83E\uDDE7", "[OK]", "\uD83D\uDC4C",
        };
        // The table alternates code and emoji, so it must have an even length.
        for (int i = 0; i < table.length; i += 2) {
            EMOJI.put(table[i], table[i + 1]);
        }
    }

    /**
     * Replaces known codes, keeping the text's other spans; large emoji get 1.3x size.
     */
    public static CharSequence format(CharSequence text, boolean large) {
        if (text == null) {
            return "";
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        // The matcher runs on the unchanged input while sb shrinks or grows, so match positions
        // must be moved by shift.
        Matcher m = CODE.matcher(text);
        int shift = 0;
        while (m.find()) {
            String emoji = EMOJI.get(m.group());
            if (emoji == null) {
                // An unknown code is left as is and does not change shift.
                continue;
            }
            int start = m.start() + shift;
            sb.replace(start, start + m.group().length(), emoji);
            if (large) {
                sb.setSpan(new RelativeSizeSpan(1.3f), start, start + emoji.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // If a 4-char code becomes a 2-char emoji, shift drops by 2. A later match at 10 in
            // the input is then replaced at 8 in sb.
            shift += emoji.length() - m.group().length();
        }
        return sb;
    }
}
