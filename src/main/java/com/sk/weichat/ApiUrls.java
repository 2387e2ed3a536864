/*
 * Reads the config and the user from the CoreManager of the application context on every call.
 * Nothing is held here, so each result follows whatever config the session has at that moment.
 */
package com.sk.weichat;

import com.sk.weichat.bean.User;
import com.sk.weichat.ui.base.CoreManager;

/**
 * Static access to the session's config and user, for screens that don't hold the session.
 */
public class ApiUrls {
    public final String ASSISTANT_LIST;

    private ApiUrls(AppConfig config) {
        ASSISTANT_LIST = config.assistantListUrl;
    }

    public static ApiUrls getInstance() {
        // Each call builds a new object that copies the assistant list URL as it stands now.
        return new ApiUrls(getConfig());
    }

    public static AppConfig getConfig() {
        return CoreManager.getInstance(MyApplication.getContext()).getConfig();
    }

    public static User getSelf() {
        return CoreManager.getInstance(MyApplication.getContext()).getSelf();
    }
}
