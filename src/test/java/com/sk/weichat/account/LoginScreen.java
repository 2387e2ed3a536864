/*
 * Base for the login tests. It holds the LoginActivity under test and wraps view lookups so tests
 * read as user actions. Every helper acts on the activity field, so open() must run before type,
 * click, text, agree or next, and opening again replaces that field.
 */
package com.sk.weichat.account;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.TestSupport;
import com.sk.weichat.ui.account.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * LoginActivity as a user meets it: typing into its fields, clicking its views, reading toasts and
 * the screen it opens.
 */
abstract class LoginScreen extends TestSupport {
    protected LoginActivity activity;

    protected LoginActivity open() {
        return open(null);
    }

    protected LoginActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist when the
        // helpers look them up; a null intent gives the plain launch.
        activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        return activity;
    }

    // SMS mode, phone typed, captcha fetched and its code typed.
    protected void fillCaptcha(String phone) throws Exception {
        // A config is saved before opening so the buttons act instead of offering a config fetch.
        saveConfig();
        open();
        click(R.id.sms_login_btn);
        type(R.id.phone_numer_edit, phone);
        click(R.id.image_iv_refresh);
        // The captcha image is loaded asynchronously, so its code is read only after the drawable
        // appears. The server keys image codes by "86" plus the phone, 86 being the screen's
        // default prefix.
        waitFor(() -> ((ImageView) activity.findViewById(R.id.image_iv)).getDrawable() != null);
        type(R.id.image_tv, server.imageCode("86" + phone));
    }

    protected void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void agree() {
        ((CheckBox) activity.findViewById(R.id.is_login)).setChecked(true);
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
    }

    protected Intent next() {
        // Robolectric removes the intent it returns, so a second call gives the next started
        // activity or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected String nextName() {
        Intent intent = next();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
