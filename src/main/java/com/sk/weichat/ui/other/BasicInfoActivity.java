/*
 * A SimpleScreenActivity screen given the screen_basic_info string and a true flag; start opens it
 * from any Context, passing the user id in the "userId" extra.
 */
package com.sk.weichat.ui.other;

import android.content.Context;
import android.content.Intent;

import com.sk.weichat.R;
import com.sk.weichat.ui.tool.SimpleScreenActivity;

public class BasicInfoActivity extends SimpleScreenActivity {

    public BasicInfoActivity() {
        super(R.string.screen_basic_info, true);
    }

    public static void start(Context context, String userId) {
        Intent intent = new Intent(context, BasicInfoActivity.class);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }
}
