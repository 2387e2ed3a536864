/*
 * Reads device facts from Build and Settings.Secure, and checks this app's tasks through
 * ActivityManager.
 */
package com.sk.weichat.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.sk.weichat.MyApplication;

public class AppUtil {

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSerial(Context context) {
        // The ANDROID_ID from secure settings.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * True when other screens of this app lie under the current one in its task, so finishing
     * alone would not lead back to the app that shared.
     */
    public static boolean needMoveTaskToBack() {
        ActivityManager am = (ActivityManager) MyApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at every task of this app, not only the current one. The first task holding more
        // than one activity gives true, and no tasks gives false.
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            if (task.getTaskInfo().numActivities > 1) {
                return true;
            }
        }
        return false;
    }
}
