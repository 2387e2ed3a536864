/*
 * Declares the screen_send_video screen through SimpleScreenActivity with the flag true.
 */
package com.sk.weichat.ui.circle.range;

import com.sk.weichat.R;
import com.sk.weichat.ui.tool.SimpleScreenActivity;

public class SendVideoActivity extends SimpleScreenActivity {

    public SendVideoActivity() {
        super(R.string.screen_send_video, true);
    }
}
