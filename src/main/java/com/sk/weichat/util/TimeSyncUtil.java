/*
 * sync stores the clock offset, and getCurrentTime adds it to device time. formatFriendlyTime
 * compares a message time with that server time. Until sync runs, the offset is 0 and device time
 * is used.
 */
package com.sk.weichat.util;

import android.content.Context;

import com.sk.weichat.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the difference between the server's clock and this device's, in milliseconds.
 */
public class TimeSyncUtil {
    /**
     * volatile so a sync on a network thread is seen by readers on other threads.
     */
    private static volatile long offset;

    /**
     * NTP style: the request left at start and came back at end (device clock); the server
     * received it at serverReceive and answered at serverSend (server clock).
     */
    public static void sync(long start, long serverReceive, long serverSend, long end) {
        // Example: start 1000, serverReceive 1600, serverSend 1700, end 1300 gives (600 + 400) / 2
        // = 500. The server is 500 ms ahead.
        offset = ((serverReceive - start) + (serverSend - end)) / 2;
    }

    // Server time now, in milliseconds.
    public static long getCurrentTime() {
        return System.currentTimeMillis() + offset;
    }

    public static String formatDateTime(long time) {
        // A new SimpleDateFormat per call, since that class is not thread safe. It uses the
        // default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    /**
     * "刚刚", "5分钟前", "14:20", "昨天 14:20", "03-08 14:20" or "2023-03-08" depending on how long ago.
     */
    public static String formatFriendlyTime(Context context, long time) {
        long now = getCurrentTime();
        long diff = now - time;
        // A time in the future makes diff negative, which skips both relative forms and falls to
        // the calendar checks.
        if (diff >= 0 && diff < 60_000) {
            return context.getString(R.string.time_just_now);
        }
        if (diff >= 0 && diff < 3_600_000) {
            // Whole minutes, rounded down: diff 150000 ms gives 2.
            return context.getString(R.string.time_minutes_ago, (int) (diff / 60_000));
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        String hm = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
        if (sameDay(then, today)) {
            return hm;
        }
        // The year is read before today is moved back a day. On 1 January, a time from last year's
        // 31 December still reads as yesterday, while older times from last year get the full
        // date.
        int thisYear = today.get(Calendar.YEAR);
        today.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(then, today)) {
            return context.getString(R.string.time_yesterday, hm);
        }
        if (then.get(Calendar.YEAR) == thisYear) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    /**
     * Same calendar day: equal year and equal day of year.
     */
    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
