/*
 * A SimpleScreenActivity screen given the screen_qrcode string and a true flag, with no extras.
 */
package com.sk.weichat.ui.other;

import com.sk.weichat.R;
import com.sk.weichat.ui.tool.SimpleScreenActivity;

public class QRcodeActivity extends SimpleScreenActivity {

    public QRcodeActivity() {
        super(R.string.screen_qrcode, true);
    }
}
