/*
 * Tests the two card screens against the server's record of me: CardListActivity2 lists bank cards
 * and CardListActivity lists the card account's cards. Both ask for the pay password before
 * adding, mask card numbers down to the last four digits, unbind the first row through a confirm
 * dialog, and pass the picked card back or on. addCard fakes the password screen's answer and
 * returns the add screen the list opens next.
 */
package com.sk.weichat.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sk.weichat.R;
import com.sk.weichat.ui.me.redpacket.AddCard1Activity;
import com.sk.weichat.ui.me.redpacket.AddCard2Activity;
import com.sk.weichat.ui.me.redpacket.BindCardActivity;
import com.sk.weichat.ui.me.redpacket.CardListActivity;
import com.sk.weichat.ui.me.redpacket.CardListActivity2;
import com.sk.weichat.ui.me.redpacket.CheckPasswordActivity;
import com.sk.weichat.ui.me.redpacket.QuXianActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

// The two card lists.
@RunWith(RobolectricTestRunner.class)
public class CardListTest extends WalletSupport {

    // Add: the pay password screen answers 10 with check=true, then the list opens its next screen.
    private static Intent addCard(Activity list) {
        // answer clicks the add button in the title and replies 10 with check set to true, as the
        // password screen would; it returns the password screen's intent.
        Intent check = answer(list, R.id.tv_title_right, 10, new Intent().putExtra("check", true));
        assertEquals(CheckPasswordActivity.class.getName(), check.getComponent().getClassName());
        // The add screen's intent follows the password screen's, since next pops started intents
        // in order.
        return shadowOf(list).getNextStartedActivity();
    }

    private static void unbindFirst(RecyclerView list) {
        // iv_more on the row opens the unbind confirm, and its positive button sends the unbind.
        row(list, 0).findViewById(R.id.iv_more).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void cardList2ShowsMaskedCardsReturnsOneAndUnbinds() throws Exception {
        bankCard("6222021234567890", "1", "中国工商银行", "ICBC", "13900000011");
        // An empty full name falls back to the short name ABC, and type 2 is shown as a credit
        // card, as the expected text below shows.
        bankCard("6228480000001111", "2", "", "ABC", "13900000022");
        CardListActivity2 a = start(CardListActivity2.class, null);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        View first = row(list, 0);
        View second = row(list, 1);
        // Masks show seven stars followed by the last four digits.
        assertEquals("中国工商银行 借记卡 *******7890",
                text(first, R.id.tv_name) + " " + text(first, R.id.tv_type) + " " + text(first, R.id.tv_card));
        assertEquals("ABC 信用卡 *******1111",
                text(second, R.id.tv_name) + " " + text(second, R.id.tv_type) + " " + text(second, R.id.tv_card));
        // Type 1 rows use bg_my_card and type 2 rows the red background.
        assertEquals(R.drawable.bg_my_card, shadowOf(first.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_my_card_red, shadowOf(second.getBackground()).getCreatedFromResId());

        assertEquals(BindCardActivity.class.getName(), addCard(a).getComponent().getClassName());

        unbindFirst(list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("解绑成功", toast());
        // The server's record keeps one card after the unbind.
        assertEquals(1, me.bankCards.size());

        // Tapping a row returns RESULT_OK with the card's id, short bank name and masked number;
        // this server builds the id as card plus the number.
        row(list, 0).performClick();
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("card6228480000001111 ABC *******1111", result.getStringExtra("id") + " "
                + result.getStringExtra("bank_name") + " " + result.getStringExtra("card_no"));
    }

    @Test
    public void cardListOpensWithdrawalAddsByAccountStateAndUnbinds() throws Exception {
        me.cards.add(Map.of("id", "c1", "cardNo", "6222021234567890", "bankName", "", "mobile", "13900000033"));
        me.cards.add(Map.of("id", "c2", "cardNo", "6228480000001111", "bankName", "中国农业银行", "mobile", "13900000033"));
        CardListActivity a = start(CardListActivity.class, null);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The row label shows the card's mobile followed by the masked number.
        assertEquals("13900000033 *******7890", text(row(list, 0), R.id.tv_name) + " " + text(row(list, 0), R.id.tv_card));
        // With no card account in the server's record, adding leads to AddCard1Activity to open
        // one.
        assertEquals(AddCard1Activity.class.getName(), addCard(a).getComponent().getClassName());

        // Without isRecharge, tapping a row opens the withdrawal screen with the full card number
        // and finishes the list.
        row(list, 1).performClick();
        Intent withdraw = next(a, QuXianActivity.class);
        assertEquals("6228480000001111", withdraw.getStringExtra("card"));
        assertTrue(a.isFinishing());

        // Gives me a card account, so adding now leads to AddCard2Activity with the account's id
        // and mobile.
        me.wallet = Map.of("id", "w1", "mobile", "13900000044");
        CardListActivity b = start(CardListActivity.class, new Intent().putExtra("isRecharge", true));
        RecyclerView list2 = b.findViewById(R.id.recyclerView);
        Intent[] add2 = new Intent[1];
        // Retried until the account state has loaded; each try fakes another password answer, and
        // the array carries the last intent out of the lambda.
        waitFor(() -> AddCard2Activity.class.getName().equals((add2[0] = addCard(b)).getComponent().getClassName()));
        assertEquals("w1 13900000044", add2[0].getStringExtra("id") + " " + add2[0].getStringExtra("phone"));
        waitFor(() -> list2.getAdapter().getItemCount() == 2);
        unbindFirst(list2);
        waitFor(() -> list2.getAdapter().getItemCount() == 1);
        // The unbind removed c1, so c2 is now first.
        assertEquals("c2", me.cards.get(0).get("id"));
        row(list2, 0).performClick();
        // With isRecharge the row tap returns the card id as the result.
        assertEquals("c2", shadowOf(b).getResultIntent().getStringExtra("id"));
    }
}
