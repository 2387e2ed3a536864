/*
 * setData must run before the first show, because onCreate reads the fields once. Empty button
 * texts keep the layout's own labels. Dialog stays cancelable by default, so the back key closes
 * it without calling either listener method.
 */
package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;

/**
 * Dialog with a title, a message and cancel / confirm buttons. Either button closes it first.
 */
public class SelectionFrame extends Dialog {
    private String title;
    private String content;
    private String cancelText;
    private String confirmText;
    private OnSelectionFrameClickListener listener;

    public SelectionFrame(Context context) {
        super(context);
    }

    public void setData(String title, String content, OnSelectionFrameClickListener listener) {
        // With null button texts, both buttons keep their layout labels.
        setData(title, content, null, null, listener);
    }

    public void setData(String title, String content, String cancelText, String confirmText, OnSelectionFrameClickListener listener) {
        this.title = title;
        this.content = content;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_selection);
        TextView titleTv = findViewById(R.id.title_tv);
        // A null title hides the title line.
        titleTv.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        // An empty string hides the title just as null does.
        titleTv.setText(title);
        ((TextView) findViewById(R.id.content_tv)).setText(content);
        TextView cancelTv = findViewById(R.id.cancel_btn);
        TextView confirmTv = findViewById(R.id.confirm_btn);
        // Only a non-empty text overrides the label from dialog_selection.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelTv.setText(cancelText);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmTv.setText(confirmText);
        }
        cancelTv.setOnClickListener(v -> {
            // Dismissing before the listener runs lets the listener open another dialog without
            // this one on top.
            dismiss();
            if (listener != null) {
                listener.cancelClick();
            }
        });
        confirmTv.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.confirmClick();
            }
        });
    }

    public interface OnSelectionFrameClickListener {
        void cancelClick();

        void confirmClick();
    }
}
