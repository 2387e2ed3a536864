/*
 * Starts MainActivity and finishes as soon as it is created, so it shows no layout of its own.
 * Because it extends BaseActivity, the login gate runs first.
 */
package com.sk.weichat.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * Runs after a login: opens the main screen and closes.
 */
public class DataDownloadActivity extends BaseActivity {

    /**
     * Puts isupdate and password under extras of the same names before launching.
     */
    public static void start(Context context, int isupdate, String password) {
        Intent intent = new Intent(context, DataDownloadActivity.class);
        intent.putExtra("isupdate", isupdate);
        intent.putExtra("password", password);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
