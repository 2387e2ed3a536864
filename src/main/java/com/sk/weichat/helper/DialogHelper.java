/*
 * Builds an AlertDialog around an EditText made in code, so no layout file is needed.
 */
package com.sk.weichat.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.sk.weichat.R;

/**
 * Small dialogs built in code.
 */
public class DialogHelper {

    public interface InputCallback<T> {
        void apply(T t);
    }

    /**
     * Shows the message with an input box; OK hands the typed text to the callback.
     */
    public static void showInputDialog(Context context, String title, String hint, String message, InputCallback<String> callback) {
        EditText editText = new EditText(context);
        editText.setHint(hint);
        // Cancel has no listener and only closes the dialog. OK passes the trimmed text, which may
        // be empty, so callers must check it.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(editText)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, (d, which) -> callback.apply(editText.getText().toString().trim()))
                .show();
    }
}
