/*
 * Exercises the "me" page of MainActivity against the stub API server and a local session. open
 * first sets the server account's realAuth, balance and total recharge, together with the
 * session's own realAuth, and only then builds the activity, so the first load sees those values.
 * Tests then act through click and menu, which idle the main looper, and check the result through
 * opened, a toast, a dialog or snackbar. The controller is kept so that pause and resume make the
 * page load again after server values change.
 */
package com.sk.weichat.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.security.realidentity.RPResult;
import com.alibaba.security.realidentity.RPVerify;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.TestSupport;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.MallWebActivity;
import com.sk.weichat.ui.circle.BusinessCircleActivity;
import com.sk.weichat.ui.circle.range.NewZanActivity;
import com.sk.weichat.ui.circle.range.SendAudioActivity;
import com.sk.weichat.ui.circle.range.SendFileActivity;
import com.sk.weichat.ui.circle.range.SendShuoshuoActivity;
import com.sk.weichat.ui.circle.range.SendVideoActivity;
import com.sk.weichat.ui.contacts.DeviceActivity;
import com.sk.weichat.ui.me.BasicInfoEditActivity;
import com.sk.weichat.ui.me.HelperActivity;
import com.sk.weichat.ui.me.MyCollection;
import com.sk.weichat.ui.me.SettingActivity;
import com.sk.weichat.ui.me.redpacket.CardListActivity2;
import com.sk.weichat.ui.me.redpacket.WithdrawalActivity;
import com.sk.weichat.ui.me.redpacket.WxPayAddActivity;
import com.sk.weichat.ui.me.redpacket.WxPayBlanceActivity;
import com.sk.weichat.ui.other.QRcodeActivity;
import com.sk.weichat.ui.tool.SingleImagePreviewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import stubserver.ApiServer;

// The "me" page in MainActivity for a logged-in user.
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest extends TestSupport {
    private static final String PHONE = "13800000005";
    /**
     * The server-side account; tests change its fields to change what later requests return.
     */
    private ApiServer.Account me;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    private void open(int realAuth, String balance, String total) throws Exception {
        me = login(PHONE, "secret5");
        me.realAuth = realAuth;
        me.balance = new BigDecimal(balance);
        me.totalRecharge = new BigDecimal(total);
        // The local copy is set as well, because the gates on the wallet entries read the
        // session's realAuth.
        session().getSelf().setRealAuth(realAuth);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /**
     * multiLoginEnabled is static and one test sets it to true, so it is reset after every test.
     */
    @After
    public void multiLoginOff() {
        MyApplication.multiLoginEnabled = false;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Runs tasks posted to the main looper so that screens, dialogs and toasts caused by the
        // click are in place before checks.
        shadowOf(main.getMainLooper()).idle();
    }

    private void menu(String title) {
        RecyclerView grid = main.findViewById(R.id.recycler_item);
        // Only children that are laid out are searched, so an item has to be on screen to be
        // found.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (title.equals(((TextView) cell.findViewById(R.id.item_tv)).getText().toString())) {
                cell.performClick();
                shadowOf(main.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    // The next screen started is of this class; opened, it shows what it was handed.
    private Intent opened(Class<? extends Activity> screen, String shown) {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // With null, only the class is checked. With "", the screen is still built and set up,
        // since contains("") always holds.
        if (shown != null) {
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            assertTrue(((TextView) activity.findViewById(R.id.tv_content)).getText().toString().contains(shown));
        }
        return next;
    }

    // The text of the snackbar shown last, or null.
    private String snackbar() {
        return lastSnackbar(main.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth first. A match found later replaces an earlier one, so the last
     * snackbar_text in view order wins.
     */
    private static String lastSnackbar(View view) {
        String found = null;
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            found = ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String inner = lastSnackbar(((ViewGroup) view).getChildAt(i));
                found = inner != null ? inner : found;
            }
        }
        return found;
    }

    @Test
    public void profileShownRefreshedAndCopied() throws Exception {
        open(0, "0", "0");
        assertEquals("用户" + PHONE, text(R.id.nick_name_tv));
        assertEquals("ID:" + me.account, text(R.id.phone_number_tv));
        assertEquals("用户" + PHONE, main.findViewById(R.id.avatar_img).getContentDescription());

        session().getSelf().setNickName("小明");
        // The broadcast makes the page re-read the session, so the new nickname shows once the
        // looper runs.
        main.sendBroadcast(new Intent("com.zhejiu.pinklovesync_self_data_notify"));
        shadowOf(main.getMainLooper()).idle();
        assertEquals("小明", text(R.id.nick_name_tv));

        click(R.id.info_rl);
        Intent editor = opened(BasicInfoEditActivity.class, null);
        session().getSelf().setAccount("ming");
        // Returning RESULT_OK from the editor makes the page show the account just set in the
        // session.
        shadowOf(main).receiveResult(editor, Activity.RESULT_OK, null);
        assertEquals("ID:ming", text(R.id.phone_number_tv));

        click(R.id.tv_copy);
        assertEquals("ming", main.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // A page closed before its first load has registered no receiver and closes cleanly.
        Robolectric.buildActivity(MainActivity.class).create().destroy();
    }

    @Test
    public void balanceAndTotalShown() throws Exception {
        open(0, "12.5", "30");
        // Balance is shown with two decimals ("12.5" gives "12.50") and total recharge with one
        // ("30" gives "30.0"); the session balance is updated too.
        waitFor(() -> text(R.id.tv_money_ye).equals("12.50") && text(R.id.tv_money_cz_jl).equals("30.0"));
        assertEquals(12.5, session().getSelf().getBalance(), 0);
    }

    @Test
    public void balanceFormatAndErrors() throws Exception {
        open(0, "3", "0");
        waitFor(() -> text(R.id.tv_money_ye).equals("3.00"));
        me.balance = new BigDecimal("0.3");
        // Pause then resume loads the balance again; 0.3 is shown as "0.30".
        controller.pause().resume();
        waitFor(() -> text(R.id.tv_money_ye).equals("0.30"));

        // An invalid token gets the "数据异常" toast and leaves the last balance on screen.
        session().setAccessToken("expired");
        controller.pause().resume();
        waitFor(() -> "数据异常".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0.30", text(R.id.tv_money_ye));

        // With the server down, the request fails and the network toast is shown.
        server.stop();
        controller.pause().resume();
        waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void walletEntriesOpenWhenVerified() throws Exception {
        open(1, "0", "0");
        click(R.id.tv_money_cz);
        opened(WxPayAddActivity.class, null);
        click(R.id.tv_money_tx);
        opened(WithdrawalActivity.class, "");
        menu("银行卡");
        // The bank card entry opens the card list with isRecharge set to true.
        assertTrue(opened(CardListActivity2.class, null).getBooleanExtra("isRecharge", false));
    }

    @Test
    public void realAuthGates() throws Exception {
        // Only realAuth 1 opens the wallet entries; only 0 starts a verification.
        open(2, "0", "0");
        // With realAuth 2, each entry starts nothing and shows the sure_real_name dialog instead;
        // cancel closes it.
        for (Runnable entry : new Runnable[]{() -> click(R.id.tv_money_cz), () -> click(R.id.tv_money_tx), () -> menu("银行卡")}) {
            entry.run();
            assertNull(shadowOf(main).getNextStartedActivity());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.sure_real_name), ((TextView) dialog.findViewById(R.id.content_tv)).getText().toString());
            dialog.findViewById(R.id.cancel_btn).performClick();
            assertFalse(dialog.isShowing());
        }
        // realAuth 2 also counts as verified for the verification menu, which only shows a toast.
        menu("实名认证");
        assertEquals("已认证成功，请勿重复认证！", ShadowToast.getTextOfLatestToast());

        // Confirming the dialog starts a verification, which the stand-in SDK cannot finish.
        click(R.id.tv_money_cz);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        // No result is set on RPVerify in this test. The flow ends with this snackbar and leaves
        // the stored realAuth at 2.
        waitFor(() -> "设备不支持刷脸！".equals(snackbar()));
        assertEquals(2, session().getSelf().getRealAuth());
    }

    @Test
    public void realNameVerificationStoresServerVerdict() throws Exception {
        open(0, "0", "0");
        // The SDK result and the server's verdict are both set. A failure keeps realAuth at 0, and
        // a pass with the server agreeing stores 1.
        RPVerify.setNextResult(RPResult.AUDIT_FAIL, "2");
        server.setRealNameResult(PHONE, false);
        menu("实名认证");
        waitFor(() -> "认证失败，请重试！".equals(snackbar()));
        assertEquals(0, session().getSelf().getRealAuth());

        RPVerify.setNextResult(RPResult.AUDIT_PASS, "1");
        server.setRealNameResult(PHONE, true);
        menu("实名认证");
        waitFor(() -> "认证成功！".equals(snackbar()));
        assertEquals(1, session().getSelf().getRealAuth());
        menu("实名认证");
        // Once realAuth is 1, the menu refuses to verify again.
        assertEquals("已认证成功，请勿重复认证！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void auditNotCodesShowTheirMessages() throws Exception {
        open(0, "0", "0");
        // Each AUDIT_NOT code maps to its own snackbar text; 3204 and 3206 give the same message.
        String[][] cases = {{"3204", "请认证本人亲自操作！"}, {"3001", "认证token无效或已过期,请重新认证！"},
                {"3101", "用户姓名身份证实名校验不匹配！"}, {"3102", "实名校验身份证号不存在！"}, {"3104", "认证通过，重复提交！"},
                {"3203", "设备不支持刷脸！"}, {"9999", "未知错误，认证失败！"}, {"3206", "请认证本人亲自操作！"}};
        for (String[] codeAndText : cases) {
            RPVerify.setNextResult(RPResult.AUDIT_NOT, codeAndText[0]);
            menu("实名认证");
            // Each case waits for its own text, so a stale snackbar from the last case cannot
            // satisfy it.
            waitFor(() -> codeAndText[1].equals(snackbar()));
        }
        // None of the AUDIT_NOT results change the stored realAuth.
        assertEquals(0, session().getSelf().getRealAuth());
    }

    @Test
    public void menuAndEntriesOpenTheirScreens() throws Exception {
        open(0, "8", "0");
        menu("我的钱包");
        Activity wallet = Robolectric.buildActivity(WxPayBlanceActivity.class, opened(WxPayBlanceActivity.class, null)).setup().get();
        // The wallet screen loads the balance itself; 8 is shown as "8.00".
        waitFor(() -> "8.00".equals(((TextView) wallet.findViewById(R.id.myblance)).getText().toString()));
        menu("我的动态");
        // Screens checked with text show their intent extras in tv_content as "key: value", so
        // this checks the extra that was passed.
        opened(BusinessCircleActivity.class, "circle_type: 1");
        menu("我的收藏");
        opened(MyCollection.class, "");
        menu("我的设备");
        // While multiLoginEnabled is false, the device menu only shows a toast.
        assertEquals(main.getString(R.string.tip_disable_multi_login), ShadowToast.getTextOfLatestToast());
        MyApplication.multiLoginEnabled = true;
        menu("我的设备");
        opened(DeviceActivity.class, "");
        menu("帮助中心");
        opened(HelperActivity.class, null);
        menu("二维码");
        opened(QRcodeActivity.class, "userid: " + me.account);
        // With an empty account, the QR code screen is handed the userId instead.
        session().getSelf().setAccount("");
        menu("二维码");
        opened(QRcodeActivity.class, "userid: " + me.userId);

        click(R.id.img_setting);
        opened(SettingActivity.class, "");
        click(R.id.info_rl);
        opened(BasicInfoEditActivity.class, "");
        click(R.id.avatar_img);
        opened(SingleImagePreviewActivity.class, "image_uri: " + me.userId);
        // The four order entries open the mall page with type 1 to 4 in this order.
        int[] orders = {R.id.ll_wait_pay, R.id.ll_wait_send, R.id.ll_wait_recive, R.id.ll_wait_evaluate};
        for (int i = 0; i < orders.length; i++) {
            click(orders[i]);
            opened(MallWebActivity.class, "type: " + (i + 1));
        }

        // Each row is a popup item id, the screen it should start and the text that screen should
        // show.
        Object[][] publish = {{R.id.new_comment, NewZanActivity.class, "OpenALL: true"}, {R.id.btn_send_picture, SendShuoshuoActivity.class, ""},
                {R.id.btn_send_file, SendFileActivity.class, ""}, {R.id.btn_send_voice, SendAudioActivity.class, ""},
                {R.id.btn_send_video, SendVideoActivity.class, ""}};
        for (Object[] entry : publish) {
            click(R.id.tv_publish);
            PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById((Integer) entry[0]).performClick();
            // Tapping an item closes the popup before the next screen starts; the popup is opened
            // again on each pass.
            assertFalse(popup.isShowing());
            opened((Class<? extends Activity>) entry[1], (String) entry[2]);
        }
    }
}
