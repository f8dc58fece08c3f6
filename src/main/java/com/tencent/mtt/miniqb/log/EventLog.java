package com.tencent.mtt.miniqb.log;

import android.util.Log;

import java.util.Locale;

/**
 * Numbered events of the mini browser (20001 open, 20002 file reader, 28xxx failures, 29999 exit),
 * written to the device log.
 */
public class EventLog {
    private static final String TAG = "miniqb-event";

    /** report(28001, "context=%s", "null") logs "28001 context=null"; a null format logs the code alone. */
    public static void report(int code, String format, Object... args) {
        String text = format == null ? "" : (args == null || args.length == 0 ? format : String.format(Locale.US, format, args));
        Log.i(TAG, code + " " + text);
    }
}
