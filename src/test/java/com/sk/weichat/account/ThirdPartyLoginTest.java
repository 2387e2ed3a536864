/*
 * Covers logins that start from a WeChat or QQ answer. The helpers build the intent LoginActivity
 * would get, either by calling its static start methods on an opened screen or by sending a real
 * WeChat SDK message to WXEntryActivity. The started intent is then used to open a second
 * LoginActivity. A bound token logs in at once, and an unbound one opens registration with the
 * token. Accounts marked for secure chat first ask for the password in a dialog. Cancelling that
 * dialog opens password recovery with the account's phone and area code.
 */
package com.sk.weichat.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;


import com.sk.weichat.R;
import com.sk.weichat.bean.QQLoginResult;
import com.sk.weichat.bean.WXUploadResult;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.account.DataDownloadActivity;
import com.sk.weichat.ui.account.FindPwdActivity;
import com.sk.weichat.ui.account.LoginActivity;
import com.sk.weichat.ui.account.RegisterActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zhejiu.pinklove.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

// Third-party tokens log in at once; secure-chat accounts unlock their keys with the password.
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest extends LoginScreen {
    /**
     * The first open() only hosts startFromQq; the second replaces the activity with the one built
     * from the intent it started.
     */
    private void openWithQq(String openId) {
        QQLoginResult qq = new QQLoginResult();
        qq.setOpenid(openId);
        qq.setAccess_token("qq-access");
        // As the QQ answer arrives: on the login screen that asked for it.
        LoginActivity.startFromQq(open(), qq);
        open(next());
    }

    private void openWithWeChat(String code) {
        WXUploadResult wx = new WXUploadResult();
        wx.setCode(code);
        LoginActivity.startFromWeChat(open(), wx);
        open(next());
    }

    // WeChat's sign-in answer as WeChat sends it, handled by the entry screen it starts.
    private WXEntryActivity answerFromWeChat(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The message is addressed to this app's entry activity, so the SDK starts WXEntryActivity
        // rather than some other receiver.
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        Application app = RuntimeEnvironment.getApplication();
        // send must report success; the intent it started is then read from the application shadow
        // to build the entry screen.
        assertTrue(MMessageActV2.send(app, args));
        return Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void weChatAnswerLogsInWithItsCode() throws Exception {
        String userId = server.addUser("13400000044", "pw", null, "微信").userId;
        server.bindThirdAccount("13400000044", "wx-code-44");
        saveConfig();
        WXEntryActivity entry = answerFromWeChat(BaseResp.ErrCode.ERR_OK, "wx-code-44");
        // The entry screen forwards the answer and closes; its next started intent is the login
        // screen carrying the code.
        assertTrue(entry.isFinishing());
        open(shadowOf(entry).getNextStartedActivity());
        waitFor(activity::isFinishing);
        // DataDownloadActivity is built from the login's intent to check that the chain goes on to
        // MainActivity.
        Activity download = Robolectric.buildActivity(DataDownloadActivity.class, next()).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(download).getNextStartedActivity().getComponent().getClassName());
        assertEquals(userId, session().getSelf().getUserId());
    }

    @Test
    public void cancelledWeChatAnswerOnlyClosesEntry() {
        // A cancelled answer has no code; the entry screen closes without starting anything.
        WXEntryActivity entry = answerFromWeChat(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertTrue(entry.isFinishing());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    @Test
    public void boundQqTokenLogsInAtOnce() throws Exception {
        String userId = server.addUser("13400000041", "pw", null, "企鹅").userId;
        server.bindThirdAccount("13400000041", "qq-open-41");
        saveConfig();
        openWithQq("qq-open-41");
        // A screen opened with a third-party token hides the register button.
        assertEquals(View.GONE, activity.findViewById(R.id.register_account_btn).getVisibility());
        waitFor(activity::isFinishing);
        assertEquals(DataDownloadActivity.class.getName(), nextName());
        assertEquals(userId, session().getSelf().getUserId());
    }

    @Test
    public void unboundTokenOpensRegisterWithTokenAndCloses() throws Exception {
        saveConfig();
        openWithQq("qq-open-unknown");
        waitFor(activity::isFinishing);
        Intent register = next();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        // The token type and the token, which includes the open id, are forwarded so registration
        // can bind the account.
        assertEquals(LoginActivity.LOGIN_TYPE_QQ, register.getStringExtra("thirdTokenType"));
        assertTrue(register.getStringExtra("thirdToken").contains("qq-open-unknown"));
    }

    @Test
    public void secureChatAccountUnlocksKeysWithPassword() throws Exception {
        // isSupportSecureChat = 1 makes the login stop at a password dialog before finishing.
        server.addUser("13400000042", "keypass", null, "加密").isSupportSecureChat = 1;
        server.bindThirdAccount("13400000042", "wx-code-42");
        saveConfig();
        openWithWeChat("wx-code-42");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit)).setText("wrong");
        dialog.findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> toast() != null);
        assertEquals("密码错误", toast());
        // A wrong password leaves the dialog open and the screen running, so the user can try
        // again.
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        ((TextView) dialog.findViewById(R.id.edit)).setText("keypass");
        dialog.findViewById(R.id.confirm_btn).performClick();
        waitFor(activity::isFinishing);
        Intent next = next();
        assertEquals(DataDownloadActivity.class.getName(), next.getComponent().getClassName());
        // The password typed in the dialog goes on to DataDownloadActivity.
        assertEquals("keypass", next.getStringExtra("password"));
    }

    /**
     * Builds a secure-chat account with the given area code, bound to "wx-code-" plus its phone,
     * and cancels the password dialog. It expects FindPwdActivity with that phone and returns its
     * intent so the caller can check the area code.
     */
    private Intent recoveryAfterCancel(String phone, String areaCode) throws Exception {
        ApiServer.Account account = server.addUser(phone, "keypass", null, "加密");
        account.isSupportSecureChat = 1;
        account.areaCode = areaCode;
        server.bindThirdAccount(phone, "wx-code-" + phone);
        saveConfig();
        openWithWeChat("wx-code-" + phone);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        Intent next = next();
        assertEquals(FindPwdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(phone, next.getStringExtra("phone"));
        return next;
    }

    @Test
    public void forgottenKeyPasswordOpensRecoveryWithPhone() throws Exception {
        // Two phones give each call its own account and binding; the first passes its "86"
        // through.
        assertEquals(86, recoveryAfterCancel("13400000043", "86").getIntExtra("areaCode", 0));
        // Without an area code in the answer, the screen's own prefix goes with the phone.
        assertEquals(86, recoveryAfterCancel("13400000044", "").getIntExtra("areaCode", 0));
    }

    @Test
    public void weChatAndQqButtonsToastWhenNotInstalled() throws Exception {
        saveConfig();
        open();
        // No WeChat or QQ app is installed under Robolectric, so each button only toasts.
        click(R.id.wx_login_btn);
        assertEquals(activity.getString(R.string.tip_no_wx_chat), toast());
        click(R.id.qq_login_btn);
        assertEquals(activity.getString(R.string.tip_no_qq_chat), toast());
    }
}
