/*
 * Wraps the click listener with a debounce: a click reaches onViewClick unless it comes less than
 * 500 ms after the last accepted click, and a dropped click does not move that mark.
 */
package com.sk.weichat.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops a second click arriving within 500 ms of the last one.
 */
public abstract class ViewClickListener implements View.OnClickListener {
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime > 0 && now - lastClickTime < 500) {
            return;
        }
        lastClickTime = now;
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
