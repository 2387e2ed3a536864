/*
 * Keeps at most one progress dialog, in a static field. Every show first dismisses the previous
 * one, and dismiss clears the field. Message dialogs are not tracked. Both show paths do nothing
 * for an activity that is finishing.
 */
package com.sk.weichat.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.sk.weichat.R;

/**
 * The one loading dialog of the app, plus plain message dialogs.
 */
public class LoadingDialogHelper {
    private static Dialog dialog;

    public static void showProgressDialog(Context context) {
        showProgressWithText(context, context.getString(R.string.loading));
    }

    public static void showProgressWithText(Context context, String text) {
        // Because the old dialog is dismissed first, repeated calls replace the dialog instead of
        // stacking new ones.
        dismissProgressDialog();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(text);
        // It cannot be cancelled by the user, so only dismissProgressDialog closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        dialog = progressDialog;
    }

    public static void dismissProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The field is cleared even when the dialog is not showing, so a stale dialog is never
        // dismissed later.
        dialog = null;
    }

    public static void showMessageDialog(Context context, String message) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, null)
                .show();
    }
}
