/*
 * Sends broadcasts that stay inside the app, because setPackage limits delivery to receivers in
 * this app's own package.
 */
package com.sk.weichat.broadcast;

import android.content.Context;
import android.content.Intent;

public class BroadcastSender {
    /**
     * Receivers must register for this exact action string to be told to refresh.
     */
    private static final String ACTION_UI_UPDATE = "com.sk.weichat.action.ui_update";

    // Tells screens showing messages or chats to refresh.
    public static void sendUiUpdate(Context context) {
        context.sendBroadcast(new Intent(ACTION_UI_UPDATE).setPackage(context.getPackageName()));
    }
}
