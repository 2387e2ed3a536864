/*
 * A screen that passes a title string and a flag to SimpleScreenActivity and adds no behaviour of
 * its own.
 */
package com.sk.weichat.pay;

import com.sk.weichat.R;
import com.sk.weichat.ui.tool.SimpleScreenActivity;

public class TransferMoneyDetailActivity extends SimpleScreenActivity {

    public TransferMoneyDetailActivity() {
        super(R.string.screen_transfer_detail, true);
    }
}
