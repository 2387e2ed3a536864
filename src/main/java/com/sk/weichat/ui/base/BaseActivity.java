/*
 * Gives every screen the same start-up path. onCreate fills the context fields and the session,
 * applies the login gate, and registers with EventBus when the class declares @Subscribe methods.
 * onDestroy undoes that registration. The setContentView override records the root view.
 */
package com.sk.weichat.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.sk.weichat.ui.account.LoginActivity;

import java.lang.reflect.Method;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * Base of every screen: the session, the context, the root view, and the login gate that sends a
 * visitor with no logged-in user to LoginActivity unless the screen calls noLoginRequired().
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected CoreManager coreManager;
    protected Context mContext;
    protected Context context;
    protected View rootView;
    /**
     * True by default. A subclass clears it through noLoginRequired before onCreate runs, for
     * example in its constructor.
     */
    private boolean loginRequired = true;
    private boolean subscriber;

    protected void noLoginRequired() {
        loginRequired = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        context = this;
        coreManager = CoreManager.getInstance(this);
        // finish() does not stop this method, so the rest of onCreate and the subclass's onCreate
        // still run after the redirect.
        if (loginRequired && !coreManager.isLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
        // Only methods declared by the runtime class are inspected, so an inherited @Subscribe
        // method does not trigger registration. The flag is kept so onDestroy unregisters exactly
        // what was registered.
        subscriber = hasSubscriber(getClass());
        if (subscriber) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // rootView is set only through this int overload. The other setContentView overloads leave
        // it null.
        rootView = findViewById(android.R.id.content);
    }

    @Override
    protected void onDestroy() {
        if (subscriber) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public Context getContext() {
        return this;
    }

    public String getAccessToken() {
        return coreManager.getAccessToken();
    }

    static boolean hasSubscriber(Class<?> clazz) {
        for (Method method : clazz.getDeclaredMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }
}
