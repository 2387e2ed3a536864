/*
 * Declares the screen_business_circle screen through SimpleScreenActivity with the flag true.
 */
package com.sk.weichat.ui.circle;

import com.sk.weichat.R;
import com.sk.weichat.ui.tool.SimpleScreenActivity;

public class BusinessCircleActivity extends SimpleScreenActivity {

    public BusinessCircleActivity() {
        super(R.string.screen_business_circle, true);
    }
}
