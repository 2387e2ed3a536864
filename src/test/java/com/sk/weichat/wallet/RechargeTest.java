/*
 * Drives WxPayAddActivity through a bank-card recharge against the in-memory ApiServer that holds
 * the logged-in account me. payHundredWithSecondCard does the shared steps: it binds two cards,
 * picks the 100 preset, picks the second card and hands that choice back by hand, then types the
 * texted code into the SMS dialog. The server's order is then in status "2". Each test first sets
 * server.paymentPolls or server.refusedStatus to decide what the screen's order queries will see,
 * then checks the toast and me.balance.
 */
package com.sk.weichat.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.recyclerview.widget.RecyclerView;

import com.sk.weichat.R;
import com.sk.weichat.bean.event.EventPaySuccess;
import com.sk.weichat.ui.me.redpacket.CardListActivity2;
import com.sk.weichat.ui.me.redpacket.WxPayAddActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

// Recharge with a bank card.
@RunWith(RobolectricTestRunner.class)
public class RechargeTest extends WalletSupport {
    /**
     * The second card's mobile. rechargeOrder texts the code to the chosen card's own number, so
     * the dialog is filled from this one.
     */
    private static final String MOBILE2 = "13900000022";

    // Picks the 100 preset, the second card in CardListActivity2, and enters the texted code.
    private WxPayAddActivity payHundredWithSecondCard() throws Exception {
        // Cards go straight into me.bankCards with the id "card" plus the number, and
        // rechargeOrder accepts only a cardId found there.
        bankCard("6222021234567890", "1", "中国工商银行", "ICBC", "13900000011");
        bankCard("6228480000001111", "1", "中国农业银行", "ABC", MOBILE2);
        WxPayAddActivity a = start(WxPayAddActivity.class, null);
        TableRow firstRow = (TableRow) ((TableLayout) a.findViewById(R.id.tableLayoutRechargeMoney)).getChildAt(0);
        CheckedTextView hundred = firstRow.getChildAt(2).findViewById(R.id.tvRechargeMoney);
        assertEquals("100.00元", hundred.getText().toString());
        hundred.performClick();
        assertTrue(hundred.isChecked());
        assertEquals("100.00", text(a, R.id.select_money_tv));

        click(a, R.id.recharge_card);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        CardListActivity2 cards = start(CardListActivity2.class, pick.intent);
        RecyclerView list = cards.findViewById(R.id.recyclerView);
        // The rows are counted until both cards show, since they need not be there when setup()
        // returns.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Position 1 is the second card added, the one on MOBILE2.
        row(list, 1).performClick();
        Intent picked = shadowOf(cards).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(cards).getResultCode());
        assertFalse(picked.hasExtra("bank_name"));
        // Robolectric does not pass results between activities built on their own, so the card
        // screen's result is handed to a with the request's intent.
        shadowOf(a).receiveResult(pick.intent, shadowOf(cards).getResultCode(), picked);

        // ProgressDialog extends AlertDialog, so a loading dialog can be the latest one. The wait
        // goes on until a plain alert, the code prompt, shows.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog sms = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(sms).getView()).setText(server.smsCode(MOBILE2));
        // Submitting sends the code to user/recharge/verifySms. That moves the order to "2" and
        // settles it at once only when paymentPolls is 0.
        sms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return a;
    }

    // Waits with the clock running: the screen asks again a second after each answer.
    private static void waitWithClock(BooleanSupplier condition) throws InterruptedException {
        waitFor(() -> {
            // Each check moves the main looper's clock 100 ms, so delayed posts run; a one-second
            // delay takes about ten checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void cardRechargeRaisesBalance() throws Exception {
        WxPayAddActivity a = payHundredWithSecondCard();
        waitFor(a::isFinishing);
        assertEquals("充值成功", toast());
        // compareTo is used, not equals, because BigDecimal equals also compares scale: 100 and
        // 100.00 are equal only by compareTo.
        assertEquals(0, new BigDecimal("100").compareTo(me.balance));
        assertEquals(0, new BigDecimal("100").compareTo(me.totalRecharge));
    }

    @Test
    public void orderStatusPolledEachSecondUntilPaid() throws Exception {
        // Two queries answer "processing" and take paymentPolls from 2 to 1 and then to 0. The
        // third query settles the order to "0", and the screen closes.
        server.paymentPolls = 2;
        WxPayAddActivity a = payHundredWithSecondCard();
        waitFor(() -> server.paymentPolls == 1);
        assertFalse(a.isFinishing());
        waitWithClock(() -> server.paymentPolls == 0);
        assertFalse(a.isFinishing());
        waitWithClock(a::isFinishing);
        assertEquals("充值成功", toast());
        assertEquals(0, new BigDecimal("100").compareTo(me.balance));
    }

    @Test
    public void failedStatusQueryEndsPollingAndCloses() throws Exception {
        // One query answers "processing" and then the server stops, so the next query cannot
        // connect; settle never runs and the balance stays zero.
        server.paymentPolls = 1;
        WxPayAddActivity a = payHundredWithSecondCard();
        waitFor(() -> server.paymentPolls == 0);
        server.stop();
        waitWithClock(a::isFinishing);
        assertEquals("查询订单失败，正在返回。", toast());
        assertEquals(0, me.balance.signum());
    }

    @Test
    public void refusedPaymentEndsPolling() throws Exception {
        // settle writes "3" instead of "0" and leaves the balance alone. With paymentPolls at 0
        // this already happens in verifySms, so the first query reports it.
        server.refusedStatus = "3";
        WxPayAddActivity a = payHundredWithSecondCard();
        waitWithClock(a::isFinishing);
        assertEquals("充值失败", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, me.balance.signum());
    }

    // Two decimals at most, a leading "." becomes "0.", no leading zeros; no amount, no card pick.
    @Test
    public void amountInputRules() {
        WxPayAddActivity a = start(WxPayAddActivity.class, null);
        click(a, R.id.recharge_card);
        // With no amount, the click only shows a toast and starts no card screen.
        assertEquals("请选择充值金额", toast());
        assertNull(shadowOf(a).getNextStartedActivity());

        EditText amount = a.findViewById(R.id.select_money_tv);
        amount.setText("12.345");
        assertEquals("12.34", amount.getText().toString());
        // Typed at the caret: "." then "8".
        amount.setText("");
        amount.getText().insert(0, ".");
        amount.getText().insert(amount.getSelectionStart(), "8");
        assertEquals("0.8", amount.getText().toString());
        amount.setText("012");
        assertEquals("0", amount.getText().toString());
        amount.setText("0.05");
        assertEquals("0.05", amount.getText().toString());

        // An EventPaySuccess posted on the default EventBus closes the screen, even though nothing
        // was paid here.
        EventBus.getDefault().post(new EventPaySuccess());
        assertTrue(a.isFinishing());
    }
}
