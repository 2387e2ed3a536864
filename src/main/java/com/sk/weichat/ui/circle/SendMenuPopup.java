/*
 * Inflates send_menu_popup as a focusable, wrap-content popup and routes clicks on its five items
 * to one listener, which tells them apart by view id.
 */
package com.sk.weichat.ui.circle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sk.weichat.R;

/**
 * Publish menu: new comments and the four kinds of post, each handed to the given listener.
 */
public class SendMenuPopup extends PopupWindow {

    public SendMenuPopup(Context context, View.OnClickListener itemsOnClick) {
        super(LayoutInflater.from(context).inflate(R.layout.send_menu_popup, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside close the popup.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Every id listed must exist in send_menu_popup, or findViewById returns null and the
        // constructor throws.
        int[] items = {R.id.new_comment, R.id.btn_send_picture, R.id.btn_send_file, R.id.btn_send_voice, R.id.btn_send_video};
        for (int id : items) {
            getContentView().findViewById(id).setOnClickListener(itemsOnClick);
        }
    }
}
