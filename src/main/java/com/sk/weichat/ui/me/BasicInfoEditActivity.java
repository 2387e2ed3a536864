/*
 * Declares the screen_basic_info_edit screen through SimpleScreenActivity with the flag true.
 */
package com.sk.weichat.ui.me;

import com.sk.weichat.R;
import com.sk.weichat.ui.tool.SimpleScreenActivity;

public class BasicInfoEditActivity extends SimpleScreenActivity {

    public BasicInfoEditActivity() {
        super(R.string.screen_basic_info_edit, true);
    }
}
