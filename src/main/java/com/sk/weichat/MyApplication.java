/*
 * Holds the single Application object for static access and carries app-wide flags plus the
 * location helper. instance is set in onCreate, so getInstance and getContext return null until
 * Android has created the application. isSupportSecureChat starts true, while the other two flags
 * start false until something sets them.
 */
package com.sk.weichat;

import android.app.Application;
import android.content.Context;

import com.sk.weichat.helper.LocationHelper;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.util.PreferenceUtil;

public class MyApplication extends Application {
    private static MyApplication instance;

    // 集群开关，取自服务端配置
    public static boolean isOpenCluster;
    // 是否支持加密聊天
    public static boolean isSupportSecureChat = true;
    // 是否开启多端登录
    public static boolean multiLoginEnabled;

    private LocationHelper locationHelper;

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the helper is built, so getContext already works for anything the
        // LocationHelper constructor calls.
        instance = this;
        locationHelper = new LocationHelper(this);
    }

    public LocationHelper getLocationHelper() {
        return locationHelper;
    }

    /**
     * Remembers whether the user has set a pay password (1) or not.
     */
    public void initPayPassword(String userId, int payPassword) {
        // Stored under "pay_password_" plus the user id, so accounts on one device keep separate
        // flags. Any value other than 1 is saved as false.
        PreferenceUtil.putBoolean(this, "pay_password_" + userId, payPassword == 1);
    }

    /**
     * Connects the chat server once a login is saved.
     */
    public void initAfterLogin() {
        CoreManager.getInstance(this).autoLogin();
    }
}
