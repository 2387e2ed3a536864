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

// J4: a login held for approval polls every 3 s until the other device approves, then logs in.
@RunWith(RobolectricTestRunner.class)
public class ApprovalLoginTest extends LoginScreen {

    @Test
    public void heldLoginPollsThenLogsIn() throws Exception {
        server.addUser("13500000031", "pw31", null, "待确认");
        server.holdForApproval("13500000031", 2);
        saveConfig();
        open();
        type(R.id.phone_numer_edit, "13500000031");
        type(R.id.password_edit, "pw31");
        agree();
        click(R.id.login_btn);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && activity.getString(R.string.tip_need_auth_login).equals(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        // Two polls answer 101988 (wait), the third 101987 (approved): then the login is sent again.
        for (int left = 1; left >= -1; left--) {
            int expected = left;
            assertFalse(session().isLogin());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            waitFor(() -> server.user("13500000031").approvalPolls == expected);
            // The answer reaches the main looper and schedules the next poll.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(activity::isFinishing);
        assertEquals(DataDownloadActivity.class.getName(), nextName());
        assertTrue(session().isLogin());
    }
}
