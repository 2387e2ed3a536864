/*
 * Broadcasts the finish action to this app's own package only, since setPackage keeps other apps'
 * receivers out.
 */
package com.sk.weichat.ui.systemshare;

import android.app.Activity;
import android.content.Intent;

/**
 * Ends a share: every open share screen closes on this broadcast.
 */
class ShareExitHelper {

    static void onShareFinished(Activity activity) {
        activity.sendBroadcast(new Intent("com.example.chat.action.finish_activity").setPackage(activity.getPackageName()));
    }
}
