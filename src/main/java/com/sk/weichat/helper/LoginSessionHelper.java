/*
 * Turns a login answer into session state on CoreManager and keeps the account in preferences.
 * setLoginData is only the in-memory step. saveLoginData runs it, then writes the phone, the
 * password hash and a cleared conflict flag. checkStatus looks only at the in-memory session, so
 * it answers STATUS_NO_USER until setLoginData has run.
 */
package com.sk.weichat.helper;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.bean.LoginRegisterResult;
import com.sk.weichat.bean.User;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.util.PreferenceUtil;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

/**
 * Puts a login answer into the session and tells how far the saved session goes.
 */
public class LoginSessionHelper {
    // 没有登录用户或没有 access token
    public static final int STATUS_NO_USER = 1;
    // 用户和 access token 都在
    public static final int STATUS_USER_FULL = 3;

    /**
     * Session user (the answer's user fields) and access token, enough for requests that need
     * the token.
     */
    public static void setLoginData(Context context, CoreManager coreManager, String phone, String passwordHash, ObjectResult<LoginRegisterResult> result) {
        // The answer is serialized and parsed again, so User takes every field it shares by name
        // with the answer.
        User user = JSON.parseObject(JSON.toJSONString(result.getData()), User.class);
        coreManager.setSelf(user);
        coreManager.setAccessToken(result.getData().getAccessToken());
    }

    /**
     * The finished login: session set, account and password hash kept, any login conflict
     * cleared.
     */
    public static void saveLoginData(Context context, CoreManager coreManager, String phone, String passwordHash, ObjectResult<LoginRegisterResult> result) {
        setLoginData(context, coreManager, phone, passwordHash, result);
        // Preferences are written after the session, so an exception while parsing leaves the
        // stored account unchanged.
        PreferenceUtil.putString(context, "login_phone", phone);
        PreferenceUtil.putString(context, "login_password", passwordHash);
        PreferenceUtil.putBoolean(context, "login_conflict", false);
    }

    public static int checkStatus(Context context, CoreManager coreManager) {
        // A missing user, an empty user id or an empty token each gives STATUS_NO_USER; there is
        // no in-between result.
        if (coreManager.getSelf() == null || TextUtils.isEmpty(coreManager.getSelf().getUserId())
                || TextUtils.isEmpty(coreManager.getAccessToken())) {
            return STATUS_NO_USER;
        }
        return STATUS_USER_FULL;
    }
}
