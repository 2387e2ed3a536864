/*
 * Checks where SplashActivity leads by capturing the first activity it starts. The test then
 * builds that activity from the captured intent and confirms its key views inflate. Each test gets
 * a fresh server and session from TestSupport.
 */
package com.sk.weichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.SplashActivity;
import com.sk.weichat.ui.account.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The launcher opens the login screen for a visitor and the main screen for a logged-in user.
@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestSupport {

    private Intent launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Only the first started activity is checked. If Splash started none, this returns null
        // and the caller's getComponent throws.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashWithoutUserOpensLogin() {
        Intent next = launch();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.phone_numer_edit));
        assertNotNull(login.findViewById(R.id.login_btn));
    }

    @Test
    public void splashWithUserOpensMainWithMePage() throws Exception {
        // Logging in must come before launch so the session already exists when Splash starts.
        login("13800000001", "secret1");
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.findViewById(R.id.nick_name_tv));
    }
}
