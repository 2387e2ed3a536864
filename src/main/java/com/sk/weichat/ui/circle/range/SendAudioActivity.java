/*
 * Declares the screen_send_audio screen through SimpleScreenActivity with the flag true.
 */
package com.sk.weichat.ui.circle.range;

import com.sk.weichat.R;
import com.sk.weichat.ui.tool.SimpleScreenActivity;

public class SendAudioActivity extends SimpleScreenActivity {

    public SendAudioActivity() {
        super(R.string.screen_send_audio, true);
    }
}
