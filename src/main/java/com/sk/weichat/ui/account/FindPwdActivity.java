/*
 * Declares the screen_find_pwd screen through SimpleScreenActivity with the flag false. start
 * opens it with the int areaCode and phone as extras of the same names.
 */
package com.sk.weichat.ui.account;

import android.content.Context;
import android.content.Intent;

import com.sk.weichat.R;
import com.sk.weichat.ui.tool.SimpleScreenActivity;

public class FindPwdActivity extends SimpleScreenActivity {

    public FindPwdActivity() {
        super(R.string.screen_find_pwd, false);
    }

    public static void start(Context context, int areaCode, String phone) {
        Intent intent = new Intent(context, FindPwdActivity.class);
        intent.putExtra("areaCode", areaCode);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }
}
