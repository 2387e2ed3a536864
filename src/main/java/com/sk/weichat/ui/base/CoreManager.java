/*
 * Keeps the user, the access token and the parsed config in memory and writes the first two, plus
 * the config JSON, to the "session" preferences. getInstance returns one shared object per
 * application. isLogin gates the screens. autoLogin and the send methods hand work to XmppManager
 * using this state.
 */
package com.sk.weichat.ui.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.AppConfig;
import com.sk.weichat.bean.ConfigBean;
import com.sk.weichat.bean.User;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.xmpp.XmppManager;

/**
 * The one session of the app: the logged-in user, the access token and the server config, kept
 * in the "session" preferences.
 */
public class CoreManager {
    private static CoreManager instance;

    private final Context appContext;
    private final SharedPreferences preferences;
    private User self;
    private String accessToken;
    private AppConfig config;

    /**
     * Restores the user and token saved by setSelf and setAccessToken. The config is left null
     * until getConfig first needs it.
     */
    private CoreManager(Context context) {
        appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences("session", Context.MODE_PRIVATE);
        String user = preferences.getString("self", null);
        if (user != null) {
            self = JSON.parseObject(user, User.class);
        }
        accessToken = preferences.getString("access_token", null);
    }

    /**
     * Synchronized so that two threads cannot build two sessions at once. When the context's
     * application object differs, a fresh session is read back from the preferences.
     */
    public static synchronized CoreManager getInstance(Context context) {
        // A new application (a new process) starts a new session from what was saved.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new CoreManager(context);
        }
        return instance;
    }

    public User getSelf() {
        return self;
    }

    /**
     * Keeps the user and writes it through, so changes such as balance or realAuth outlive the
     * process after the next save.
     */
    public void setSelf(User self) {
        this.self = self;
        // A null user removes the key. apply() writes in the background, while the field changes
        // immediately.
        preferences.edit().putString("self", self == null ? null : JSON.toJSONString(self)).apply();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        preferences.edit().putString("access_token", accessToken).apply();
    }

    public boolean isLogin() {
        // Needs a user, a non-empty user id and a non-empty token. Missing any one of them counts
        // as logged out.
        return self != null && !TextUtils.isEmpty(self.getUserId()) && !TextUtils.isEmpty(accessToken);
    }

    public AppConfig getConfig() {
        // Built once from the saved config JSON and then cached. Only saveConfigBean replaces it.
        if (config == null) {
            config = AppConfig.initConfig(readConfigBean());
        }
        return config;
    }

    public ConfigBean readConfigBean() {
        String json = preferences.getString("config", null);
        // Null when no config has been saved yet.
        return json == null ? null : JSON.parseObject(json, ConfigBean.class);
    }

    public void saveConfigBean(ConfigBean configBean) {
        preferences.edit().putString("config", JSON.toJSONString(configBean)).apply();
        // Rebuilt at once so that getConfig returns the new config without a restart.
        config = AppConfig.initConfig(configBean);
    }

    /**
     * Connects the chat server with the session's user, if not connected yet.
     */
    public void autoLogin() {
        // Does nothing when isLogin is false, so the chat server never gets a missing user id or
        // token.
        if (isLogin()) {
            XmppManager.getInstance().login(getConfig(), self.getUserId(), accessToken);
        }
    }

    public void sendChatMessage(String toUserId, ChatMessage chatMessage) {
        XmppManager.getInstance().sendMessage(toUserId, chatMessage, false);
    }

    public void sendMucChatMessage(String roomJid, ChatMessage chatMessage) {
        // Differs from sendChatMessage only in passing true as the last argument, with a room JID
        // as the target.
        XmppManager.getInstance().sendMessage(roomJid, chatMessage, true);
    }
}
