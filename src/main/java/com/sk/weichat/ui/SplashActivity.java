/*
 * Routes the launch to MainActivity or LoginActivity and finishes at once, so it shows no layout.
 */
package com.sk.weichat.ui;

import android.content.Intent;
import android.os.Bundle;

import com.sk.weichat.ui.account.LoginActivity;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * The launcher: goes on to MainActivity when a user is logged in, else to LoginActivity.
 */
public class SplashActivity extends BaseActivity {

    public SplashActivity() {
        // Turning the gate off here, before BaseActivity.onCreate reads it, stops a logged-out
        // launch from starting LoginActivity twice.
        noLoginRequired();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, coreManager.isLogin() ? MainActivity.class : LoginActivity.class));
        finish();
    }
}
