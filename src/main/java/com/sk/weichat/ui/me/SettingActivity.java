/*
 * Declares the screen_setting screen through SimpleScreenActivity with the flag true.
 */
package com.sk.weichat.ui.me;

import com.sk.weichat.R;
import com.sk.weichat.ui.tool.SimpleScreenActivity;

public class SettingActivity extends SimpleScreenActivity {

    public SettingActivity() {
        super(R.string.screen_setting, true);
    }
}
