/*
 * Declares the screen_qu_xian screen through SimpleScreenActivity with the flag true.
 */
package com.sk.weichat.ui.me.redpacket;

import com.sk.weichat.R;
import com.sk.weichat.ui.tool.SimpleScreenActivity;

public class QuXianActivity extends SimpleScreenActivity {

    public QuXianActivity() {
        super(R.string.screen_qu_xian, true);
    }
}
