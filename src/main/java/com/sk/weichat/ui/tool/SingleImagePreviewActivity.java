/*
 * Image preview screen: a SimpleScreenActivity with its own title that requires a login.
 */
package com.sk.weichat.ui.tool;

import com.sk.weichat.R;

public class SingleImagePreviewActivity extends SimpleScreenActivity {

    public SingleImagePreviewActivity() {
        super(R.string.screen_single_image_preview, true);
    }
}
