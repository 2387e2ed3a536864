/*
 * Declares the screen_my_collection screen through SimpleScreenActivity with the flag true.
 */
package com.sk.weichat.ui.me;

import com.sk.weichat.R;
import com.sk.weichat.ui.tool.SimpleScreenActivity;

public class MyCollection extends SimpleScreenActivity {

    public MyCollection() {
        super(R.string.screen_my_collection, true);
    }
}
