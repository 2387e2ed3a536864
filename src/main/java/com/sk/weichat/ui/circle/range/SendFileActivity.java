/*
 * Declares the screen_send_file screen through SimpleScreenActivity with the flag true.
 */
package com.sk.weichat.ui.circle.range;

import com.sk.weichat.R;
import com.sk.weichat.ui.tool.SimpleScreenActivity;

public class SendFileActivity extends SimpleScreenActivity {

    public SendFileActivity() {
        super(R.string.screen_send_file, true);
    }
}
