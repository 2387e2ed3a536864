/*
 * Walks the wallet's card screens against the test server: the pay password check, binding a card
 * with a picked bank and area, opening the card account, adding a card by SMS code, confirming a
 * pending bind, and adding an Alipay account. Each screen is started with its intent and filled
 * one input at a time. refused checks that the toasts come in the order the screen checks its
 * inputs. Success is read from the server's record of me, from the result code, or from the next
 * screen's intent.
 */
package com.sk.weichat.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.sk.weichat.R;
import com.sk.weichat.bean.User;
import com.sk.weichat.ui.me.redpacket.AddCard1Activity;
import com.sk.weichat.ui.me.redpacket.AddCard2Activity;
import com.sk.weichat.ui.me.redpacket.AddCard3Activity;
import com.sk.weichat.ui.me.redpacket.AliPayAddActivity;
import com.sk.weichat.ui.me.redpacket.BankListActivity;
import com.sk.weichat.ui.me.redpacket.BindCardActivity;
import com.sk.weichat.ui.me.redpacket.CheckPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

// Pay password check, binding cards, opening the card account, the Alipay account.
@RunWith(RobolectricTestRunner.class)
public class AddCardTest extends WalletSupport {
    private static final String CARD = "6222021234567890";
    /**
     * The test server issues SMS codes per mobile, so smsCode is looked up with this same number.
     */
    private static final String MOBILE = "13900000055";

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    // Clicks and expects this toast, in the order the screen checks its inputs.
    private static void refused(android.app.Activity a, int button, String message) {
        click(a, button);
        // A refused click leaves the screen open, so the caller can fill the next input and click
        // the same button again.
        assertEquals(message, toast());
    }

    @Test
    public void checkPasswordRetriesWrongThenReturnsTen() throws Exception {
        CheckPasswordActivity a = start(CheckPasswordActivity.class, null);
        EditText password = a.findViewById(R.id.passwordInputView);
        // No button is clicked; entering six digits is enough to make the screen check the
        // password.
        password.setText("654321");
        waitFor(() -> "支付密码错误".equals(toast()));
        // A wrong password clears the field and keeps the screen open for another try.
        assertEquals("", password.getText().toString());
        assertFalse(a.isFinishing());
        // With the matching password the screen finishes with result 10 and check set to true.
        password.setText("123456");
        waitFor(a::isFinishing);
        assertEquals(10, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("check", false));
    }

    @Test
    public void checkPasswordWithoutUserIdCloses() {
        // An empty User has no id, so the screen refuses at start and closes.
        session().setSelf(new User());
        CheckPasswordActivity a = start(CheckPasswordActivity.class, null);
        assertEquals("未获取到用户ID", toast());
        assertTrue(a.isFinishing());
    }

    // The bank comes from BankListActivity (result 10) and goes with the card.
    @Test
    public void bindCardChecksPicksBankAndAreaAndBinds() throws Exception {
        BindCardActivity a = start(BindCardActivity.class, null);
        click(a, R.id.btn_ll_choose_bank);
        // The bank pick is started for a result; the same intent starts BankListActivity and is
        // later passed back as the request in receiveResult.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        BankListActivity banks = start(BankListActivity.class, pick.intent);
        RecyclerView list = banks.findViewById(R.id.recyclerView);
        // Six banks load, and row 2 is expected to be 中国银行.
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        row(list, 2).performClick();
        assertEquals(10, shadowOf(banks).getResultCode());
        // Feeds the bank screen's result to the bind screen as the answer to its request.
        shadowOf(a).receiveResult(pick.intent, 10, shadowOf(banks).getResultIntent());
        assertEquals("中国银行", text(a, R.id.tv_bank_name));
        // answer clicks the area button and replies RESULT_OK with a province and city; the label
        // joins them with a hyphen.
        answer(a, R.id.btn_ll_choose_bank_area, android.app.Activity.RESULT_OK, new Intent().putExtra("province_name", "广东省").putExtra("city_name", "深圳市"));
        assertEquals("广东省-深圳市", text(a, R.id.tv_bank_area));

        // On this screen agreement is checked before the card number and the phone.
        refused(a, R.id.tv_send_sms, "请先同意用户协议");
        ((CheckBox) a.findViewById(R.id.check)).setChecked(true);
        refused(a, R.id.tv_send_sms, "卡号不能为空");
        type(a, R.id.et_card, CARD);
        refused(a, R.id.tv_send_sms, "手机号不能为空");
        type(a, R.id.et_phone, MOBILE);
        click(a, R.id.tv_send_sms);
        // Once the SMS request succeeds, the button text becomes a countdown starting at 60.
        waitFor(() -> "60".equals(text(a, R.id.tv_send_sms)));
        refused(a, R.id.tv_next, "请输入验证码");
        type(a, R.id.et_sms, server.smsCode(MOBILE));
        click(a, R.id.tv_next);
        waitFor(a::isFinishing);
        // The server's record of me gains the bound card together with the picked bank's full
        // name.
        assertEquals(CARD + " 中国银行", me.bankCards.get(0).get("cardNo") + " " + me.bankCards.get(0).get("bankFullName"));
    }

    @Test
    public void addCard1ChecksInOrderAndOpensAccount() throws Exception {
        AddCard1Activity a = start(AddCard1Activity.class, null);
        refused(a, R.id.tv_next, "姓名不能为空");
        type(a, R.id.et_name, "张三");
        refused(a, R.id.tv_next, "身份证不能为空");
        type(a, R.id.et_id, "11010119900307123X");
        refused(a, R.id.tv_next, "手机号不能为空");
        type(a, R.id.et_phone, MOBILE);
        // Here agreement is checked last, after the three inputs.
        refused(a, R.id.tv_next, "请先同意用户协议");
        ((CheckBox) a.findViewById(R.id.check)).setChecked(true);
        click(a, R.id.tv_next);
        waitFor(a::isFinishing);
        // AddCard2Activity receives the wallet id from the server's record and the typed id number
        // and phone.
        Intent next = next(a, AddCard2Activity.class);
        assertEquals(me.wallet.get("id") + " 11010119900307123X " + MOBILE, next.getStringExtra("id") + " "
                + next.getStringExtra("certNo") + " " + next.getStringExtra("phone"));
    }

    @Test
    public void addCard2RequestsSmsThenBinds() throws Exception {
        // Opens the card account on the server directly, so the screens start with a valid id.
        String id = post("card/open", "userName", "张三", "certNo", "11010119900307123X", "mobile", MOBILE).getString("id");
        // cardType 2 makes the screen ask for an expiry date once the card number is filled.
        AddCard2Activity credit = start(AddCard2Activity.class, new Intent().putExtra("id", id).putExtra("cardType", 2));
        type(credit, R.id.et_card, CARD);
        refused(credit, R.id.tv_send_sms, "有效期不能为空");

        // Without cardType the expiry is not asked for, and the phone extra does not fill the
        // field, since the phone is still refused as empty.
        AddCard2Activity a = start(AddCard2Activity.class, new Intent().putExtra("id", id).putExtra("phone", MOBILE));
        refused(a, R.id.tv_send_sms, "卡号不能为空");
        type(a, R.id.et_card, CARD);
        refused(a, R.id.tv_send_sms, "手机号不能为空");
        type(a, R.id.et_phone, MOBILE);
        click(a, R.id.tv_send_sms);
        waitFor(() -> "60".equals(text(a, R.id.tv_send_sms)));
        refused(a, R.id.tv_next, "请先同意用户协议");
        ((CheckBox) a.findViewById(R.id.check)).setChecked(true);
        // On this screen the SMS code is checked after agreement.
        refused(a, R.id.tv_next, "验证码不能为空");
        type(a, R.id.et_sms, server.smsCode(MOBILE));
        click(a, R.id.tv_next);
        waitFor(a::isFinishing);
        assertEquals(CARD, me.cards.get(0).get("cardNo"));
    }

    @Test
    public void addCard3ConfirmsCodeOfGivenOrder() throws Exception {
        String id = post("card/open", "userName", "张三", "certNo", "11010119900307123X", "mobile", MOBILE).getString("id");
        // Starts a bind on the server to get the order id that the confirm screen completes.
        String order = post("card/bind", "id", id, "cardNo", CARD, "cardType", "1", "mobile", MOBILE).getString("ncountOrderId");
        AddCard3Activity a = start(AddCard3Activity.class,
                new Intent().putExtra("ncountOrderId", order).putExtra("id", id).putExtra("phone", MOBILE));
        assertEquals(MOBILE, text(a, R.id.tv_phone));
        refused(a, R.id.tv_next, "请输入验证码");
        // A wrong code shows an error and keeps the screen open for another try.
        type(a, R.id.et_code, "1");
        click(a, R.id.tv_next);
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(a.isFinishing());
        type(a, R.id.et_code, server.smsCode(MOBILE));
        click(a, R.id.tv_next);
        waitFor(a::isFinishing);
        assertEquals(CARD, me.cards.get(0).get("cardNo"));
    }

    @Test
    public void aliPayNeedsAccountAndNameThenReturnsTwo() {
        AliPayAddActivity a = start(AliPayAddActivity.class, null);
        // These messages end in a full-width exclamation mark, as the screen shows them.
        refused(a, R.id.tv_bind, "账号不能为空！");
        type(a, R.id.et_number, "zhangsan@example.com");
        refused(a, R.id.tv_bind, "姓名不能为空！");
        type(a, R.id.et_name, "张三");
        click(a, R.id.tv_bind);
        // The result is read straight after the click with no wait: result 2 carries the account
        // and name back to the caller.
        assertEquals(2, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("zhangsan@example.com 张三", result.getStringExtra("number") + " " + result.getStringExtra("name"));
    }
}
