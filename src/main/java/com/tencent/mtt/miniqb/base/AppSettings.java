/*
 * Reads the mini browser's settings from its private "miniqb_settings" preferences through one
 * process-wide instance.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The mini browser's own settings, kept in its preferences.
 */
public class AppSettings {
    private static AppSettings instance;
    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        prefs = context.getSharedPreferences("miniqb_settings", Context.MODE_PRIVATE);
    }

    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            // The application context is kept when there is one, so the long-lived instance does
            // not hold on to an Activity that was passed in; the first caller's context is the one
            // used for good.
            instance = new AppSettings(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** Whether finished downloads are kept in the history table (on unless turned off). */
    public boolean isSaveDownloadHistory() {
        // With no stored value this is true, so only an explicit false turns the history off.
        return prefs.getBoolean("save_download_history", true);
    }
}
