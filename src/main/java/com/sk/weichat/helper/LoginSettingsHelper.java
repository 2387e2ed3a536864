/*
 * Stores the server's login settings as a single JSON string in preferences.
 */
package com.sk.weichat.helper;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.bean.LoginAuto;
import com.sk.weichat.util.PreferenceUtil;

/**
 * Keeps the settings the server sends with a login, as JSON under "login_settings".
 */
public class LoginSettingsHelper {

    public static void apply(Context context, LoginAuto.Settings settings) {
        // Null settings leave the stored string as it was, so earlier settings stay.
        if (settings != null) {
            PreferenceUtil.putString(context, "login_settings", JSON.toJSONString(settings));
        }
    }
}
