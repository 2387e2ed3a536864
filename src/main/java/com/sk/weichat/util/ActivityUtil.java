/*
 * Keeps a static, weakly held list of activities, so tracking never keeps a screen alive.
 */
package com.sk.weichat.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityUtil {
    // Open screens that asked to be tracked; gone ones drop out.
    private static final List<WeakReference<Activity>> activities = new ArrayList<>();

    /**
     * Before adding, it prunes collected and finishing entries and any earlier entry for the same
     * activity. Adding twice therefore leaves one entry, at the end.
     */
    public static synchronized void addActivity(Activity activity) {
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity tracked = it.next().get();
            if (tracked == null || tracked.isFinishing() || tracked == activity) {
                it.remove();
            }
        }
        activities.add(new WeakReference<>(activity));
    }
}
