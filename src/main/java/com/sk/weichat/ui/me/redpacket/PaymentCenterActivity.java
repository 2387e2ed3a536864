/*
 * Declares the screen_payment_center screen through SimpleScreenActivity with the flag true.
 */
package com.sk.weichat.ui.me.redpacket;

import com.sk.weichat.R;
import com.sk.weichat.ui.tool.SimpleScreenActivity;

public class PaymentCenterActivity extends SimpleScreenActivity {

    public PaymentCenterActivity() {
        super(R.string.screen_payment_center, true);
    }
}
