/*
 * Share screen for the life circle: a SimpleScreenActivity with its own title that requires a
 * login.
 */
package com.sk.weichat.ui.systemshare;

import com.sk.weichat.R;
import com.sk.weichat.ui.tool.SimpleScreenActivity;

public class ShareLifeCircleProxyActivity extends SimpleScreenActivity {

    public ShareLifeCircleProxyActivity() {
        super(R.string.screen_share_life_circle, true);
    }
}
