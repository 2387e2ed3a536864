/*
 * Declares the screen_device screen through SimpleScreenActivity with the flag true.
 */
package com.sk.weichat.ui.contacts;

import com.sk.weichat.R;
import com.sk.weichat.ui.tool.SimpleScreenActivity;

public class DeviceActivity extends SimpleScreenActivity {

    public DeviceActivity() {
        super(R.string.screen_device, true);
    }
}
