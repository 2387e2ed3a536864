/*
 * Thin wrappers over Android's Log that share one tag, so all of the app's messages can be
 * filtered together.
 */
package com.sk.weichat;

import android.util.Log;

public class AppLog {
    private static final String TAG = "AppLog";

    public static void log(String key, String value) {
        Log.d(TAG, key + ": " + value);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    // Marks a branch the code never expects to reach; logs where it was reached from.
    public static void unreachable() {
        // The exception is created but never thrown, so the caller keeps running after the log.
        Log.e(TAG, "unreachable", new IllegalStateException("unreachable"));
    }
}
