/*
 * Declares the screen_send_shuoshuo screen through SimpleScreenActivity with the flag true.
 */
package com.sk.weichat.ui.circle.range;

import com.sk.weichat.R;
import com.sk.weichat.ui.tool.SimpleScreenActivity;

public class SendShuoshuoActivity extends SimpleScreenActivity {

    public SendShuoshuoActivity() {
        super(R.string.screen_send_shuoshuo, true);
    }
}
