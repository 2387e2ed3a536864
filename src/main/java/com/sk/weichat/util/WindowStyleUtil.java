/*
 * Applies status bar styles to an activity's window.
 */
package com.sk.weichat.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

public class WindowStyleUtil {

    /**
     * Style 1: white status bar with dark icons, for light screens.
     */
    public static void setStatusBarStyle(Activity activity, int style) {
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        // Any other style value changes nothing.
        if (style == 1) {
            window.setStatusBarColor(Color.WHITE);
            // ORs the flag in, keeping the other UI flags. Nothing here ever clears it again.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
