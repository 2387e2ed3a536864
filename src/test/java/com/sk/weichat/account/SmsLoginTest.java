/*
 * Covers SMS login on LoginActivity: fillCaptcha switches to SMS mode and types a valid image
 * code, and then the send button asks the server for an SMS. A successful send disables the button
 * for a 60-second countdown driven by the main looper clock, after which a fresh captcha is
 * loaded. Server refusals keep the button enabled and send no SMS.
 */
package com.sk.weichat.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.sk.weichat.R;
import com.sk.weichat.ui.account.DataDownloadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

// SMS login and the image captcha with the SMS countdown.
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest extends LoginScreen {
    private static final String PHONE = "13600000021";

    @Test
    public void smsCodeLogsIn() throws Exception {
        String userId = server.addUser(PHONE, "pw", null, "短信").userId;
        fillCaptcha(PHONE);
        // fillCaptcha's click on sms_login_btn swaps the password layout for the SMS one.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_sms).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_password).getVisibility());
        click(R.id.send_again_btn);
        waitFor(() -> server.smsCode(PHONE) != null);
        type(R.id.auth_code_edit, server.smsCode(PHONE));
        agree();
        click(R.id.login_btn);
        waitFor(activity::isFinishing);
        assertEquals(DataDownloadActivity.class.getName(), nextName());
        assertEquals(userId, session().getSelf().getUserId());
    }

    @Test
    public void smsButtonCountsDownThenAsksNewCaptcha() throws Exception {
        server.addUser(PHONE, "pw", null, "短信");
        fillCaptcha(PHONE);
        String firstCode = server.imageCode("86" + PHONE);
        click(R.id.send_again_btn);
        // The label appears only after the server accepts the request, so the test waits for it
        // before moving the clock.
        waitFor(() -> "60 S".equals(text(R.id.send_again_btn)));
        assertFalse(activity.findViewById(R.id.send_again_btn).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("30 S", text(R.id.send_again_btn));
        // 30 + 31 = 61 s takes the countdown past zero, so the button resets to its send label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(activity.getString(R.string.send_sms), text(R.id.send_again_btn));
        assertTrue(activity.findViewById(R.id.send_again_btn).isEnabled());
        // When the countdown ends, the screen loads a new captcha, which makes the first image
        // code stale.
        waitFor(() -> server.imageCode("86" + PHONE) != null);
        assertNotEquals(firstCode, server.imageCode("86" + PHONE));
        // A second SMS counts down from 60 again.
        type(R.id.image_tv, server.imageCode("86" + PHONE));
        click(R.id.send_again_btn);
        waitFor(() -> "60 S".equals(text(R.id.send_again_btn)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59 S", text(R.id.send_again_btn));
    }

    @Test
    public void captchaAndSmsNeedTheirInputs() throws Exception {
        saveConfig();
        open();
        // No phone is typed, so the refresh is refused locally with a toast; the send button is
        // refused next because the image code is empty.
        click(R.id.image_iv_refresh);
        assertEquals(activity.getString(R.string.tip_no_phone_number_get_v_code), toast());
        click(R.id.send_again_btn);
        assertEquals(activity.getString(R.string.tip_verification_code_empty), toast());
    }

    @Test
    public void wrongImageCodeShowsServerMessageAndKeepsButton() throws Exception {
        server.addUser(PHONE, "pw", null, "短信");
        fillCaptcha(PHONE);
        // A code the server rejects: no SMS is recorded, and the button stays enabled because the
        // countdown starts only on success.
        type(R.id.image_tv, "0000");
        click(R.id.send_again_btn);
        waitFor(() -> toast() != null);
        assertEquals("图形验证码错误", toast());
        assertNull(server.smsCode(PHONE));
        assertTrue(activity.findViewById(R.id.send_again_btn).isEnabled());
    }

    @Test
    public void unregisteredPhoneGetsNoSmsAndANewCaptcha() throws Exception {
        // No addUser here, so the phone is unregistered; the captcha is still issued for it.
        fillCaptcha(PHONE);
        String firstCode = server.imageCode("86" + PHONE);
        click(R.id.send_again_btn);
        waitFor(() -> toast() != null);
        assertEquals("该手机号尚未注册", toast());
        // After the refusal the screen loads a new captcha, so the test waits for the stored image
        // code to change.
        waitFor(() -> !firstCode.equals(server.imageCode("86" + PHONE)));
        assertNull(server.smsCode(PHONE));
        assertNotNull(server.imageCode("86" + PHONE));
    }
}
