/*
 * Every public reporting method funnels into stat, which adds one to a per-key integer in local
 * preferences. The preferences are looked up afresh on each call through AppContext, so counting
 * starts once an application context exists.
 */
package com.tencent.mtt.miniqb.basemodule.stat;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.miniqb.basemodule.env.AppContext;

import java.util.Map;

/**
 * Counts user-action keys ("AATQB67", "AWTQB31", ...) on the device, in the shared preferences
 * file "miniqb_stat" (key -> count). There is no upload; every name below counts one key.
 */
public class StatManager {
    private static StatManager instance = null;

    public static synchronized StatManager getInstance() {
        if (instance == null) {
            instance = new StatManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        Context context = AppContext.getAppContext();
        // null while no application context is set, which makes stat do nothing.
        return context == null ? null : context.getSharedPreferences("miniqb_stat", Context.MODE_PRIVATE);
    }

    /** Adds one to the key's count. An empty key, or a call before MidPage.init, counts nothing. */
    public synchronized void stat(String key) {
        SharedPreferences sp = prefs();
        // Holding the instance lock keeps the read, add and write together for callers in this
        // process; e.g. a count of 2 becomes 3.
        if (sp != null && key != null && key.length() > 0) {
            sp.edit().putInt(key, sp.getInt(key, 0) + 1).apply();
        }
    }

    public void report(String key) {
        stat(key);
    }

    public void reportEvent(String key) {
        stat(key);
    }

    public void addToDB(String key) {
        stat(key);
    }

    public void addUserAction(String key) {
        stat(key);
    }

    public void logEvent(String key) {
        stat(key);
    }

    /** Counts an open from an entry position, "open_<posId>"; the url is not kept. */
    public void statOpen(String posId, String url) {
        // A null posId counts under "open_null".
        stat("open_" + posId);
    }

    /** Counts the event name; the details stay on the device unrecorded. */
    public void uploadEvent(String name, Map<String, String> details) {
        stat(name);
    }
}
