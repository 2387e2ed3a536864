/*
 * Declares the screen_agree screen through SimpleScreenActivity with the flag false. start opens
 * it, passing isRegister as an extra of the same name.
 */
package com.sk.weichat.ui.account;

import android.content.Context;
import android.content.Intent;

import com.sk.weichat.R;
import com.sk.weichat.ui.tool.SimpleScreenActivity;

public class AgreeActivity extends SimpleScreenActivity {

    public AgreeActivity() {
        super(R.string.screen_agree, false);
    }

    public static void start(Context context, boolean isRegister) {
        Intent intent = new Intent(context, AgreeActivity.class);
        intent.putExtra("isRegister", isRegister);
        context.startActivity(intent);
    }
}
