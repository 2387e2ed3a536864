/*
 * Declares the screen_new_zan screen through SimpleScreenActivity with the flag true.
 */
package com.sk.weichat.ui.circle.range;

import com.sk.weichat.R;
import com.sk.weichat.ui.tool.SimpleScreenActivity;

public class NewZanActivity extends SimpleScreenActivity {

    public NewZanActivity() {
        super(R.string.screen_new_zan, true);
    }
}
