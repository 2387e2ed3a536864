/*
 * Declares the screen_mall_web screen by giving SimpleScreenActivity its string resource and the
 * flag true.
 */
package com.sk.weichat.ui;

import com.sk.weichat.R;
import com.sk.weichat.ui.tool.SimpleScreenActivity;

public class MallWebActivity extends SimpleScreenActivity {

    public MallWebActivity() {
        super(R.string.screen_mall_web, true);
    }
}
