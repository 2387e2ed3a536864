/*
 * Shows a titled dialog with a text field and cancel and confirm buttons, and reports which one
 * was pressed to a VerifyClickListener. The title, listener, auto-dismiss flag and cancel label
 * must be set before the dialog is first shown, because onCreate reads them once when it builds
 * the view.
 */
package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.sk.weichat.R;

/**
 * Dialog asking for a password. Send hands the typed text on; with auto dismiss off the dialog
 * stays open until the caller closes it.
 */
public class VerifyDialog extends Dialog {
    private String title;
    private VerifyClickListener listener;
    private boolean autoDismiss = true;
    /**
     * 0 means no custom label, so the layout's own cancel text is kept.
     */
    private int cancelTextId;

    public VerifyDialog(Context context) {
        super(context);
    }

    public void setVerifyClickListener(String title, VerifyClickListener listener) {
        this.title = title;
        this.listener = listener;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void setCancelButton(int textId) {
        this.cancelTextId = textId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_verify);
        ((TextView) findViewById(R.id.title_tv)).setText(title);
        EditText editText = findViewById(R.id.edit);
        TextView cancelTv = findViewById(R.id.cancel_btn);
        if (cancelTextId != 0) {
            cancelTv.setText(cancelTextId);
        }
        cancelTv.setOnClickListener(v -> {
            // With autoDismiss on, dismiss runs before the callback, so the listener always finds
            // the dialog already closed.
            if (autoDismiss) {
                dismiss();
            }
            if (listener != null) {
                listener.cancel();
            }
        });
        findViewById(R.id.confirm_btn).setOnClickListener(v -> {
            if (autoDismiss) {
                dismiss();
            }
            if (listener != null) {
                // The text is trimmed, so input of only spaces arrives as an empty string.
                listener.send(editText.getText().toString().trim());
            }
        });
    }

    public interface VerifyClickListener {
        void cancel();

        void send(String text);
    }
}
