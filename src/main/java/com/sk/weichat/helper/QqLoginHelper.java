/*
 * Wraps the Tencent QQ SDK. Each call creates a Tencent instance for the app id, and login reports
 * back through the listener from getUiListener. A finished login parses the SDK's response into
 * QQLoginResult and starts LoginActivity with it. An error shows a toast, and a cancel does
 * nothing.
 */
package com.sk.weichat.helper;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.R;
import com.sk.weichat.bean.QQLoginResult;
import com.sk.weichat.ui.account.LoginActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * QQ sign-in: the QQ answer (openid, access_token, ...) goes to LoginActivity as a QQ token.
 */
public class QqLoginHelper {
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    public static boolean isQqInstalled(Context context) {
        return Tencent.createInstance(QQ_APP_ID, context).isQQInstalled(context);
    }

    public static void login(Activity activity) {
        Tencent.createInstance(QQ_APP_ID, activity).login(activity, "all", getUiListener(activity));
    }

    public static IUiListener getUiListener(Context context) {
        return new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // The response's toString is taken as JSON text, and its fields map by name onto
                // QQLoginResult.
                LoginActivity.startFromQq(context, JSON.parseObject(response.toString(), QQLoginResult.class));
            }

            @Override
            public void onError(UiError error) {
                // The SDK's error text fills the format argument of the message.
                Toast.makeText(context, context.getString(R.string.qq_login_failed, error.errorMessage), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
            }
        };
    }
}
