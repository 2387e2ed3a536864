/*
 * Declares the screen_sand_pay screen through SimpleScreenActivity with the flag true. start opens
 * it with the url string as an extra named "url".
 */
package com.sk.weichat.ui.me;

import android.content.Context;
import android.content.Intent;

import com.sk.weichat.R;
import com.sk.weichat.ui.tool.SimpleScreenActivity;

public class SandPayActivity extends SimpleScreenActivity {

    public SandPayActivity() {
        super(R.string.screen_sand_pay, true);
    }

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, SandPayActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
