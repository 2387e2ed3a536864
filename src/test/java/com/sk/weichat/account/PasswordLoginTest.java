/*
 * Covers password login from LoginActivity against the stub server. It checks a successful login
 * with its saved session and wallet flags, the local refusals for unticked agreement and empty
 * fields, a wrong password, and an unknown phone that opens registration. It also covers the
 * register and forgot-password buttons. submit() only types and clicks, so each test ticks the
 * agreement itself.
 */
package com.sk.weichat.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sk.weichat.R;
import com.sk.weichat.ui.account.DataDownloadActivity;
import com.sk.weichat.ui.account.FindPwdActivity;
import com.sk.weichat.ui.account.RegisterActivity;
import com.sk.weichat.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// Password login and registration / recovery, with the checks and server errors they rest on.
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest extends LoginScreen {

    /**
     * The agreement box is left as it is; callers tick it first, except where the refusal is under
     * test.
     */
    private void submit(String phone, String password) {
        type(R.id.phone_numer_edit, phone);
        type(R.id.password_edit, password);
        click(R.id.login_btn);
    }

    @Test
    public void rightPasswordSavesSessionAndOpensDataDownload() throws Exception {
        String userId = server.addUser("13700000011", "pa55word", "654321", "小明").userId;
        saveConfig();
        open();
        agree();
        submit("13700000011", "pa55word");
        waitFor(activity::isFinishing);
        Intent next = next();
        assertEquals(DataDownloadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("pa55word", next.getStringExtra("password"));
        assertTrue(session().isLogin());
        assertEquals(userId, session().getSelf().getUserId());
        assertEquals("小明", session().getSelf().getNickName());
        // The pay-password flag is read with default false and wallet_opened with default true, so
        // each assertion fails if the login did not write the key.
        assertTrue(PreferenceUtil.getBoolean(activity, "pay_password_" + userId, false));
        assertFalse(PreferenceUtil.getBoolean(activity, "wallet_opened", true));
    }

    @Test
    public void emptyFieldsAndUntickedAgreementAreRefused() throws Exception {
        saveConfig();
        open();
        // The agreement is checked before the fields: with all fields empty and the box unticked,
        // the privacy toast is the one shown.
        click(R.id.login_btn);
        assertEquals(activity.getString(R.string.tip_privacy_not_agree), toast());
        agree();
        submit("", "");
        assertEquals(activity.getString(R.string.please_input_account_and_password), toast());
        submit("", "secret");
        assertEquals(activity.getString(R.string.please_input_account), toast());
        submit("13700000012", "");
        assertEquals(activity.getString(R.string.input_pass_word), toast());
        // Exactly four toasts proves each refusal produced one and that no request answered with
        // another.
        assertEquals(4, ShadowToast.shownToastCount());
        assertNull(next());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        server.addUser("13700000013", "right", null, "u");
        saveConfig();
        open();
        agree();
        submit("13700000013", "wrong");
        waitFor(() -> toast() != null);
        assertEquals("帐号或密码错误", toast());
        assertNull(next());
        assertFalse(session().isLogin());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unknownPhoneOpensRegisterAndStays() throws Exception {
        saveConfig();
        open();
        agree();
        submit("13700000014", "newpass");
        // next() consumes the intent, so the lambda stores it in a one-element array; a local
        // variable captured by a lambda must stay unassigned after capture.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = next()) != null);
        assertEquals(RegisterActivity.class.getName(), next[0].getComponent().getClassName());
        // The phone was typed without choosing a prefix, so the screen's default 86 is passed on.
        assertEquals(86, next[0].getIntExtra("areaCode", 0));
        assertEquals("13700000014", next[0].getStringExtra("phone"));
        assertEquals("newpass", next[0].getStringExtra("password"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void registerAndForgetPasswordButtons() throws Exception {
        saveConfig();
        open();
        type(R.id.phone_numer_edit, "13700000015");
        click(R.id.register_account_btn);
        // The register button needs neither the agreement nor a password; it passes on only the
        // typed phone.
        Intent register = next();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("13700000015", register.getStringExtra("phone"));
        click(R.id.forget_password_btn);
        assertEquals(FindPwdActivity.class.getName(), nextName());
    }
}
