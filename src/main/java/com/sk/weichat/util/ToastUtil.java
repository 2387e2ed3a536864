/*
 * Shows short toasts. The resource overloads resolve the string, then show it the same way.
 */
package com.sk.weichat.util;

import android.content.Context;
import android.widget.Toast;

import com.sk.weichat.R;

public class ToastUtil {

    public static void showToast(Context context, String text) {
        // Always LENGTH_SHORT.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    // A request that failed before an answer arrived.
    public static void showNetworkError(Context context) {
        showToast(context, R.string.net_exception);
    }

    // An answer that arrived but could not be used.
    public static void showErrorData(Context context) {
        showToast(context, R.string.data_exception);
    }
}
