/*
 * Lets code that holds only a Context read the token. Each call asks CoreManager again, so the
 * token is never cached here and follows the current session.
 */
package com.sk.weichat.account;

import android.content.Context;

import com.sk.weichat.ui.base.CoreManager;

/**
 * The session's access token, for screens that hold only a Context.
 */
public class AccessTokenHelper {
    private final Context context;

    private AccessTokenHelper(Context context) {
        this.context = context;
    }

    public static AccessTokenHelper getInstance(Context context) {
        return new AccessTokenHelper(context);
    }

    public String getAccessToken() {
        return CoreManager.getInstance(context).getAccessToken();
    }
}
