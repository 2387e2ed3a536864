/*
 * Tests the wallet screen. It loads the balance and the total recharge from the server's record of
 * me, and reloads the balance on a Withdraw_Success event. Its link and tiles open the record and
 * payment screens, its labels stay put when an answer carries no data, and real-name verification
 * gates the money entries. The server record is changed before the screen starts or the event is
 * posted, so each load reads the new values.
 */
package com.sk.weichat.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.security.realidentity.RPResult;
import com.alibaba.security.realidentity.RPVerify;
import com.sk.weichat.R;
import com.sk.weichat.bean.event.EventNotifyByTag;
import com.sk.weichat.ui.me.redpacket.CardListActivity2;
import com.sk.weichat.ui.me.redpacket.MyConsumeRecordNewActivity;
import com.sk.weichat.ui.me.redpacket.PaymentCenterActivity;
import com.sk.weichat.ui.me.redpacket.WithdrawalActivity;
import com.sk.weichat.ui.me.redpacket.WxPayAddActivity;
import com.sk.weichat.ui.me.redpacket.WxPayBlanceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import de.greenrobot.event.EventBus;

// The wallet screen.
@RunWith(RobolectricTestRunner.class)
public class BalanceTest extends WalletSupport {

    @Test
    public void balanceTotalRecordsAndPayPassword() throws Exception {
        me.balance = new BigDecimal("12.5");
        me.totalRecharge = new BigDecimal("30");
        WxPayBlanceActivity a = start(WxPayBlanceActivity.class, null);
        // The balance shows two decimals, 12.5 as 12.50, while the total shows 30 as 30.0.
        waitFor(() -> "12.50".equals(text(a, R.id.myblance))
                && "30.0".equals(text(a, R.id.tv_money_cz_jl)));
        // Loading also copies the balance into the session's user.
        assertEquals(12.5, session().getSelf().getBalance(), 0.001);

        me.balance = new BigDecimal("7");
        // The event makes the screen fetch again, and 7 now shows as 7.00.
        EventBus.getDefault().post(new EventNotifyByTag("Withdraw_Success"));
        waitFor(() -> "7.00".equals(text(a, R.id.myblance)));

        click(a, R.id.tv_xq);
        // The detail link opens the records with type 0; tiles 0 to 3 open types 1 to 4, and tile
        // 4 opens the payment center.
        assertEquals(0, next(a, MyConsumeRecordNewActivity.class).getIntExtra("type", -1));
        RecyclerView tiles = a.findViewById(R.id.recycler_item);
        for (int i = 0; i < 4; i++) {
            row(tiles, i).performClick();
            assertEquals(i + 1, next(a, MyConsumeRecordNewActivity.class).getIntExtra("type", -1));
        }
        row(tiles, 4).performClick();
        next(a, PaymentCenterActivity.class);
    }

    // An error answer (an expired token) has no data: both labels stay as they were.
    @Test
    public void expiredTokenKeepsLabels() throws Exception {
        me.balance = new BigDecimal("12.5");
        me.totalRecharge = new BigDecimal("30");
        // Built by hand to keep the controller, so the screen can be paused and resumed to fetch
        // again.
        ActivityController<WxPayBlanceActivity> controller = Robolectric.buildActivity(WxPayBlanceActivity.class).setup();
        WxPayBlanceActivity a = controller.get();
        waitFor(() -> "12.50".equals(text(a, R.id.myblance)) && "30.0".equals(text(a, R.id.tv_money_cz_jl)));
        session().setAccessToken("expired");
        // Resuming fetches again with the expired token.
        controller.pause().resume();
        waitFor(() -> "数据异常".equals(toast()));
        // The total's answer reaches the main looper too.
        Thread.sleep(300);
        // Runs what both answers posted before the labels are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12.50", text(a, R.id.myblance));
        assertEquals("30.0", text(a, R.id.tv_money_cz_jl));
    }

    // realAuth gate: recharge, withdraw and cards ask for real-name verification until it passed.
    @Test
    public void moneyEntriesWaitForRealName() throws Exception {
        // The user starts without real-name auth, so the money entries show a dialog instead of
        // starting a screen.
        WxPayBlanceActivity a = start(WxPayBlanceActivity.class, null);
        click(a, R.id.chongzhi);
        assertNull(shadowOf(a).getNextStartedActivity());
        // Confirming starts face verification, which fails here, so realAuth stays 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> shows(a, "设备不支持刷脸！"));
        assertEquals(0, session().getSelf().getRealAuth());

        // The server and the verify stub both report a pass for the next attempt.
        server.setRealNameResult(PHONE, true);
        RPVerify.setNextResult(RPResult.AUDIT_PASS, "0");
        RecyclerView tiles = a.findViewById(R.id.recycler_item);
        // Tile 5 is gated in the same way.
        row(tiles, 5).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> shows(a, "认证成功！"));
        // A pass sets realAuth to 1 in the session.
        assertEquals(1, session().getSelf().getRealAuth());

        // With auth passed, the entries start their screens directly, and tile 5 opens the card
        // list with isRecharge true.
        click(a, R.id.chongzhi);
        next(a, WxPayAddActivity.class);
        click(a, R.id.quxian);
        next(a, WithdrawalActivity.class);
        row(tiles, 5).performClick();
        assertTrue(next(a, CardListActivity2.class).getBooleanExtra("isRecharge", false));
    }
}
