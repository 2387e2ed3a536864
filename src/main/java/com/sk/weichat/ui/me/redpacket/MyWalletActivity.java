package com.sk.weichat.ui.me.redpacket;

import android.content.Context;
import android.content.Intent;

import com.sk.weichat.R;
import com.sk.weichat.ui.tool.SimpleScreenActivity;

public class MyWalletActivity extends SimpleScreenActivity {

    public MyWalletActivity() {
        super(R.string.screen_my_wallet, true);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyWalletActivity.class));
    }
}
