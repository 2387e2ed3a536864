/*
 * Declares the screen_withdrawal screen through SimpleScreenActivity with the flag true.
 */
package com.sk.weichat.ui.me.redpacket;

import com.sk.weichat.R;
import com.sk.weichat.ui.tool.SimpleScreenActivity;

public class WithdrawalActivity extends SimpleScreenActivity {

    public WithdrawalActivity() {
        super(R.string.screen_withdrawal, true);
    }
}
