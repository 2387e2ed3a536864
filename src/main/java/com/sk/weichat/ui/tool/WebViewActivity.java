/*
 * Web view screen: a SimpleScreenActivity with its own title that requires a login.
 */
package com.sk.weichat.ui.tool;

import com.sk.weichat.R;

public class WebViewActivity extends SimpleScreenActivity {

    public WebViewActivity() {
        super(R.string.screen_web_view, true);
    }
}
