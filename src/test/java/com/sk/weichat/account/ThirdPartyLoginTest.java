package com.sk.weichat.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import com.sk.weichat.R;
import com.sk.weichat.bean.QQLoginResult;
import com.sk.weichat.bean.WXUploadResult;
import com.sk.weichat.ui.account.DataDownloadActivity;
import com.sk.weichat.ui.account.FindPwdActivity;
import com.sk.weichat.ui.account.LoginActivity;
import com.sk.weichat.ui.account.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// J7: third-party tokens log in at once; secure-chat accounts unlock their keys with the password.
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest extends LoginScreen {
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

    @Test
    public void boundQqTokenLogsInAtOnce() throws Exception {
        String userId = server.addUser("13400000041", "pw", null, "企鹅").userId;
        server.bindThirdAccount("13400000041", "qq-open-41");
        saveConfig();
        openWithQq("qq-open-41");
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
        assertEquals(LoginActivity.LOGIN_TYPE_QQ, register.getStringExtra("thirdTokenType"));
        assertTrue(register.getStringExtra("thirdToken").contains("qq-open-unknown"));
    }

    @Test
    public void secureChatAccountUnlocksKeysWithPassword() throws Exception {
        server.addUser("13400000042", "keypass", null, "加密").isSupportSecureChat = 1;
        server.bindThirdAccount("13400000042", "wx-code-42");
        saveConfig();
        openWithWeChat("wx-code-42");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.h4_edit)).setText("wrong");
        dialog.findViewById(R.id.h4_confirm_btn).performClick();
        waitFor(() -> toast() != null);
        assertEquals("密码错误", toast());
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        ((TextView) dialog.findViewById(R.id.h4_edit)).setText("keypass");
        dialog.findViewById(R.id.h4_confirm_btn).performClick();
        waitFor(activity::isFinishing);
        Intent next = next();
        assertEquals(DataDownloadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("keypass", next.getStringExtra("password"));
    }

    @Test
    public void forgottenKeyPasswordOpensRecoveryWithPhone() throws Exception {
        server.addUser("13400000043", "keypass", null, "加密").isSupportSecureChat = 1;
        server.bindThirdAccount("13400000043", "wx-code-43");
        saveConfig();
        openWithWeChat("wx-code-43");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.h4_cancel_btn).performClick();
        Intent next = next();
        assertEquals(FindPwdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(86, next.getIntExtra("areaCode", 0));
        assertEquals("13400000043", next.getStringExtra("phone"));
    }

    @Test
    public void weChatAndQqButtonsToastWhenNotInstalled() throws Exception {
        saveConfig();
        open();
        click(R.id.wx_login_btn);
        assertEquals(activity.getString(R.string.tip_no_wx_chat), toast());
        click(R.id.qq_login_btn);
        assertEquals(activity.getString(R.string.tip_no_qq_chat), toast());
    }
}
