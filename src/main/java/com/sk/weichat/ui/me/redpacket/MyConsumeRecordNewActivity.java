/*
 * Declares the screen_consume_record screen through SimpleScreenActivity with the flag true.
 */
package com.sk.weichat.ui.me.redpacket;

import com.sk.weichat.R;
import com.sk.weichat.ui.tool.SimpleScreenActivity;

public class MyConsumeRecordNewActivity extends SimpleScreenActivity {

    public MyConsumeRecordNewActivity() {
        super(R.string.screen_consume_record, true);
    }
}
