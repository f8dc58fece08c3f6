/*
 * Formats an event message with the US locale, so numbers read the same on every device, and
 * passes it to DebugLog.logEvent.
 */
package com.tencent.mtt.miniqb.log;

import java.util.Locale;

/**
 * Numbered events of the mini browser (20001 open, 20002 file reader, 28xxx failures), with a
 * formatted message, written through DebugLog.logEvent.
 */
public class EventLog {
    /** report(28001, "context=%s", "null") logs event 28001 "context=null". */
    public static void report(int code, String format, Object... args) {
        DebugLog.logEvent(code, format == null || args == null || args.length == 0 ? format : String.format(Locale.US, format, args));
    }
}
