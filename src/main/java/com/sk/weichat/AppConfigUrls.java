/*
 * Resolves where the server config is fetched from, and lets callers rebuild the derived URLs from
 * the config already saved.
 */
package com.sk.weichat;

import android.content.Context;

import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.util.PreferenceUtil;

/**
 * Where the server config is fetched: the "config_url" setting (a system property, else the
 * preference of that name), else the local default.
 */
public class AppConfigUrls {
    public static final String DEFAULT_CONFIG_URL = "http://localhost:8092/config";

    public static String getConfigUrl(Context context) {
        String url = System.getProperty("config_url");
        if (url == null || url.isEmpty()) {
            url = PreferenceUtil.getString(context, "config_url");
        }
        // Null and empty count alike. An empty property falls through to the preference, and an
        // empty preference falls through to the default.
        return url == null || url.isEmpty() ? DEFAULT_CONFIG_URL : url;
    }

    /**
     * Builds the URLs again from the saved config.
     */
    public static void update() {
        CoreManager coreManager = CoreManager.getInstance(MyApplication.getContext());
        coreManager.saveConfigBean(coreManager.readConfigBean());
    }
}
