/*
 * Non-cancelable dialog, so the back key and outside taps never close it. setButtons must run
 * before the first show, because onCreate reads the button texts once when the dialog is created.
 * showSendSuccess then swaps the progress view for the two buttons, and each button dismisses
 * before calling back.
 */
package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;

/**
 * Sending progress for a share. After showSendSuccess it offers going back or opening the app.
 */
public class LoadFrame extends Dialog {
    private String backText;
    private String openText;
    private LoadFrameCallback callback;
    private TextView stateTv;
    private View progressView;
    private View buttonsView;

    public LoadFrame(Context context) {
        super(context);
        setCancelable(false);
    }

    public void setButtons(String backText, String openText, LoadFrameCallback callback) {
        this.backText = backText;
        this.openText = openText;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_load);
        stateTv = findViewById(R.id.content_tv);
        progressView = findViewById(R.id.progress);
        buttonsView = findViewById(R.id.buttons);
        TextView backTv = findViewById(R.id.cancel_btn);
        TextView openTv = findViewById(R.id.confirm_btn);
        backTv.setText(backText);
        openTv.setText(openText);
        backTv.setOnClickListener(v -> {
            // Dismissing first lets the callback open another screen or dialog without this one
            // still on top.
            dismiss();
            if (callback != null) {
                callback.onBackClick();
            }
        });
        openTv.setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.onOpenClick();
            }
        });
    }

    public void showSendSuccess() {
        if (!isShowing()) {
            // show triggers onCreate on first use, so stateTv and the other views exist before
            // they are used below.
            show();
        }
        stateTv.setText(R.string.send_success);
        progressView.setVisibility(View.GONE);
        buttonsView.setVisibility(View.VISIBLE);
    }

    public interface LoadFrameCallback {
        void onBackClick();

        void onOpenClick();
    }
}
