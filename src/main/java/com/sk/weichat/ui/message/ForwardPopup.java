/*
 * Shows the forward_popup layout as a full-width popup naming the friend. The Send and Cancel
 * buttons go to the caller's listener, which tells them apart by view id and must dismiss the
 * popup itself.
 */
package com.sk.weichat.ui.message;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;

/**
 * Asks to confirm sending to the friend; btn_send and btn_cancle go to the listener.
 */
public class ForwardPopup extends PopupWindow {

    public ForwardPopup(Activity activity, View.OnClickListener listener, Friend friend) {
        super(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.forward_popup, null);
        ((TextView) view.findViewById(R.id.tv_forward_name)).setText(activity.getString(R.string.forward_to, friend.getShowName()));
        view.findViewById(R.id.btn_send).setOnClickListener(listener);
        view.findViewById(R.id.btn_cancle).setOnClickListener(listener);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes key and touch input, including the back key.
        setFocusable(true);
        // A background is set so that touching outside the popup closes it.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }
}
