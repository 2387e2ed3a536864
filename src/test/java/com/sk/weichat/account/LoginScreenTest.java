/*
 * Covers the parts of LoginActivity that are not a login request. It checks the area code picked
 * in SelectPrefixActivity and kept in preferences, the screen closing on a CHANGE_CONFIG broadcast
 * or a MessageLogin event, the agreement link, and the keyboard hiding on a background tap. The
 * picker is built as its own activity and its result is passed back by hand.
 */
package com.sk.weichat.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.sk.weichat.R;
import com.sk.weichat.bean.event.MessageLogin;
import com.sk.weichat.ui.account.AgreeActivity;
import com.sk.weichat.ui.account.SelectPrefixActivity;
import com.sk.weichat.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import de.greenrobot.event.EventBus;

// The area code and the screen's own reactions (close on broadcast / event, agreement, keyboard).
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest extends LoginScreen {

    @Test
    public void pickedPrefixIsShownAndSavedForNextTime() throws Exception {
        saveConfig();
        open();
        click(R.id.tv_prefix);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectPrefixActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(SelectPrefixActivity.class, request.intent).setup().get();
        ListView list = picker.findViewById(R.id.lv_simple);
        // Clicking the row at position 1 is expected to pick +852 and to finish the picker with
        // result code 110.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(110, shadowOf(picker).getResultCode());
        // Activities built separately get no results from each other under Robolectric, so the
        // picker's result is delivered to the login screen explicitly.
        shadowOf(activity).receiveResult(request.intent, 110, shadowOf(picker).getResultIntent());
        assertEquals("+852", text(R.id.tv_prefix));
        // The code is saved on the next login attempt, before the field checks.
        agree();
        click(R.id.login_btn);
        assertEquals(852, PreferenceUtil.getInt(activity, "areCode"));
        // A fresh activity shows +852 only if the prefix came back from preferences, not from the
        // old screen's state.
        open();
        assertEquals("+852", text(R.id.tv_prefix));
    }

    @Test
    public void closesOnChangeConfigBroadcastAndOnLoginEvent() throws Exception {
        open();
        activity.sendBroadcast(new Intent("CHANGE_CONFIG"));
        // The broadcast is queued on the main looper; idling runs the receiver before the
        // finishing check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        open();
        // No idle follows the post, so the screen's handler must run during post itself for the
        // check to pass.
        EventBus.getDefault().post(new MessageLogin());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreementTextAndBackgroundTap() throws Exception {
        saveConfig();
        open();
        click(R.id.tv_xy);
        assertEquals(AgreeActivity.class.getName(), nextName());
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        activity.findViewById(R.id.phone_numer_edit).requestFocus();
        imm.showSoftInput(activity.findViewById(R.id.phone_numer_edit), 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // A tap on the root layout must hide the keyboard that was shown for the phone field.
        click(R.id.main_content);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
