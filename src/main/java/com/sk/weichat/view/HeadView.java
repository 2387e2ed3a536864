/*
 * Plain AppCompatImageView with only the attribute-set constructor, so it is made by layout
 * inflation.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Avatar image in list rows; AvatarLoader draws into it.
 */
public class HeadView extends AppCompatImageView {

    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
