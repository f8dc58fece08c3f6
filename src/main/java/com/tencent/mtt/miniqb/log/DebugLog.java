/*
 * Wraps android.util.Log under the tag "miniqb" unless a tag is given. Every formatting form goes
 * through format, which never lets a bad pattern throw.
 */
package com.tencent.mtt.miniqb.log;

import android.util.Log;

/**
 * Debug logging to logcat. The forms with a tag or category take a format string and its
 * arguments; the plain form logs the message as it is.
 */
public class DebugLog {
    private static final String TAG = "miniqb";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void log(char category, int code, String format, Object... args) {
        // For example, log('D', 5, "x=%d", 3) logs "D:5 x=3".
        Log.d(TAG, category + ":" + code + " " + format(format, args));
    }

    public static void log(int code, String format, Object... args) {
        Log.d(TAG, code + " " + format(format, args));
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logEvent(int code, String msg) {
        Log.i(TAG, "event " + code + (msg == null ? "" : " " + msg));
    }

    private static String format(String format, Object... args) {
        // With no arguments the pattern is not parsed, so a message such as "100%" is logged as it
        // is, and a null pattern is logged as "null".
        if (args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            return String.valueOf(format);
        }
    }
}
