/*
 * Drives the real start-up inside Robolectric. After an optional login it builds SplashActivity,
 * then keeps building whichever activity the current one started, until one starts nothing. It
 * then walks that last activity's view tree to print what the user would see.
 */
package com.sk.weichat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sk.weichat.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): brings up the API server stand-in in-process with config_url pointed
 * at it (TestSupport), logs in the user named by -Dlogin=<phone> (password -Dpassword, default
 * 123456) if given, launches the app the way the launcher does, under Robolectric, and prints the
 * screen that comes up with its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends TestSupport {

    @Test
    public void start() throws Exception {
        System.out.println("API server stand-in: " + server.configUrl());
        String phone = System.getProperty("login");
        // Without -Dlogin the app starts with no session, as a visitor.
        if (phone != null && !phone.isEmpty()) {
            login(phone, System.getProperty("password", "123456"));
            System.out.println("Logged in: " + phone);
        }
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next;
        // Each activity is built with the intent that started it, so extras carry over. The loop
        // stops at the first activity that starts nothing; for a visitor that is SplashActivity
        // followed by LoginActivity.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString();
            // An empty field prints its hint in parentheses; for example, the hint Phone prints as
            // (Phone).
            if (text.isEmpty() && textView.getHint() != null) {
                text = "(" + textView.getHint() + ")";
            }
            if (!text.isEmpty()) {
                System.out.println("  " + text);
            }
        }
        // Children are walked depth-first in layout order, so a parent's text prints before its
        // children's.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
