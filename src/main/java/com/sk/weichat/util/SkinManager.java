package com.sk.weichat.util;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.core.content.ContextCompat;

import com.sk.weichat.R;

/**
 * The app's colour scheme: one skin, whose main colour marks selected controls.
 */
public class SkinManager {

    /**
     * Builds a new SkinItem on each call, reading both colours from resources.
     */
    public static SkinItem getSkinItem(Context context) {
        return new SkinItem(ContextCompat.getColor(context, R.color.skin_color),
                ContextCompat.getColor(context, R.color.skin_text_normal));
    }

    /**
     * Holds the skin colour and the normal text colour, and builds the state lists that widgets
     * use.
     */
    public static class SkinItem {
        private final int color;
        private final int normalTextColor;

        SkinItem(int color, int normalTextColor) {
            this.color = color;
            this.normalTextColor = normalTextColor;
        }

        /**
         * Returns the skin colour, not the normal text colour.
         */
        public int getTextColor() {
            return color;
        }

        // Checked text in the skin colour, other text in the normal colour.
        public ColorStateList getTextColorStateList() {
            // A state list picks its first matching entry, and the empty state set matches
            // anything. It must therefore come last, or checked text would never get the skin
            // colour.
            return new ColorStateList(
                    new int[][]{{android.R.attr.state_checked}, {}},
                    new int[]{color, normalTextColor});
        }

        // Tint for check box images: the skin colour in every state.
        public ColorStateList getButtonColorState() {
            return ColorStateList.valueOf(color);
        }
    }
}
