/*
 * Drives LoginActivity through a login that the stub server holds for approval, once by password
 * and once by SMS. Each test tells the server how many polls to hold the phone for, submits the
 * login, then hands off to pollUntilApproved. That helper advances the main looper clock in
 * 3-second steps, waits for the server's poll counter to move, and drains the looper before the
 * next round. The session must stay logged out through every poll, and must be logged in once the
 * screen finishes and starts DataDownloadActivity.
 */
package com.sk.weichat.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;

import com.sk.weichat.R;
import com.sk.weichat.ui.account.DataDownloadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

// A login held for approval polls every 3 s until the other device approves, then logs in.
@RunWith(RobolectricTestRunner.class)
public class ApprovalLoginTest extends LoginScreen {

    // The login is held; each poll answers 101988 (wait) until the last, 101987 (approved): then
    // the login is sent again, the way the user chose.
    private void pollUntilApproved(String phone, int polls) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && activity.getString(R.string.tip_need_auth_login).equals(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        // The loop runs polls + 1 times and waits for approvalPolls to read polls - 1 down to -1;
        // with polls = 2 it waits for 1, then 0, then -1.
        for (int left = polls - 1; left >= -1; left--) {
            int expected = left;
            assertFalse(session().isLogin());
            // Moving the clock by 3 s lets the screen's scheduled poll fire; without it no poll
            // request would go out and the counter would never change.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            waitFor(() -> server.user(phone).approvalPolls == expected);
            // The answer reaches the main looper and schedules the next poll.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The screen finishing is the sign that the repeated login went through after approval.
        waitFor(activity::isFinishing);
        assertEquals(DataDownloadActivity.class.getName(), nextName());
        assertTrue(session().isLogin());
    }

    @Test
    public void heldLoginPollsThenLogsIn() throws Exception {
        server.addUser("13500000031", "pw31", null, "待确认");
        // The 2 here must match the poll count passed to pollUntilApproved below, or the loop
        // waits for a counter value that never comes.
        server.holdForApproval("13500000031", 2);
        saveConfig();
        open();
        type(R.id.phone_numer_edit, "13500000031");
        type(R.id.password_edit, "pw31");
        agree();
        click(R.id.login_btn);
        pollUntilApproved("13500000031", 2);
    }

    @Test
    public void heldSmsLoginLogsInWithSmsAgain() throws Exception {
        String userId = server.addUser("13500000032", "pw32", null, "短信待确认").userId;
        server.holdForApproval("13500000032", 1);
        fillCaptcha("13500000032");
        click(R.id.send_again_btn);
        waitFor(() -> server.smsCode("13500000032") != null);
        type(R.id.auth_code_edit, server.smsCode("13500000032"));
        agree();
        click(R.id.login_btn);
        pollUntilApproved("13500000032", 1);
        // Checks that the SMS login sent again after approval landed on the same account the
        // server created.
        assertEquals(userId, session().getSelf().getUserId());
    }
}
