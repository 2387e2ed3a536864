/*
 * Drops rapid repeat clicks using one static record of the last accepted view and time, shared by
 * every screen.
 */
package com.sk.weichat.util;

import android.os.SystemClock;
import android.view.View;

public class ClickFilter {
    private static final long INTERVAL = 500;
    private static View lastView;
    private static long lastTime;

    // Rejects a second click on the same view within INTERVAL ms.
    public static boolean canClick(View view) {
        long now = SystemClock.elapsedRealtime();
        // Click A at 1000 ms, A again at 1300 is rejected, and A at 1500 is accepted. A rejected
        // click does not move lastTime.
        if (view == lastView && now - lastTime < INTERVAL) {
            return false;
        }
        lastView = view;
        lastTime = now;
        return true;
    }
}
