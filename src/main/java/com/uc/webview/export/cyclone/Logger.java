/*
 * Reads the log level from the tag's first character and the log name from the text after the
 * first slash, then writes the message and each throwable's stack trace at that priority.
 */
package com.uc.webview.export.cyclone;

import android.util.Log;

/**
 * Log lines tagged "level/name", the level one of v, d, i, w, e.
 */
public class Logger {
    private static final String LEVELS = "vdiwe";

    public static String tag(String level, String name) {
        return level + "/" + name;
    }

    public static void log(String tag, String message, Throwable[] throwables) {
        // The letters v to e map by index onto VERBOSE to ERROR; for example, "w/Net" gives
        // VERBOSE+3, which is WARN. An unknown letter falls back to VERBOSE, and a tag without a
        // slash is used whole as the name.
        int priority = Log.VERBOSE + Math.max(0, LEVELS.indexOf(tag.charAt(0)));
        String name = tag.substring(tag.indexOf('/') + 1);
        Log.println(priority, name, message);
        for (Throwable throwable : throwables) {
            Log.println(priority, name, Log.getStackTraceString(throwable));
        }
    }
}
