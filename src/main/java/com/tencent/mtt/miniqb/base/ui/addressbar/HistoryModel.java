/*
 * One shared HistoryModel keeps an in-memory list, newest first, that is read once from the
 * preferences file as a JSON array. It is rewritten whole after each add(). add() loads on first
 * use, removes any earlier entry for the same URL, puts the visit in front and trims the list.
 * query() filters the list in memory. All public methods lock the instance, so the list and the
 * loaded flag are changed by one thread at a time.
 */
package com.tencent.mtt.miniqb.base.ui.addressbar;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.basemodule.env.AppContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Browsing history for the address bar's suggestions: the latest visit of each URL, newest first,
 * kept in the preferences file "miniqb_history".
 */
public class HistoryModel {
    /**
     * When the list grows past this, the oldest entries are dropped.
     */
    private static final int MAX_ITEMS = 200;
    private static HistoryModel instance;

    private final LinkedList<HistoryItem> items = new LinkedList<HistoryItem>();
    /**
     * Set only after the preferences are found, so a call made before the app context exists is
     * tried again later.
     */
    private boolean loaded = false;

    public static synchronized HistoryModel getInstance() {
        if (instance == null) {
            instance = new HistoryModel();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        Context context = AppContext.getAppContext();
        return context == null ? null : context.getSharedPreferences("miniqb_history", Context.MODE_PRIVATE);
    }

    public synchronized void load() {
        SharedPreferences sp = prefs();
        if (loaded || sp == null) {
            return;
        }
        // Set before parsing, so bad stored data is not parsed again on later calls.
        loaded = true;
        try {
            JSONArray array = new JSONArray(sp.getString("items", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // A missing url throws and ends the load; a missing title is read as an empty
                // string.
                items.add(new HistoryItem(o.getString("url"), o.optString("title")));
            }
        } catch (JSONException e) {
            // Any parse error empties the list, so a partly read store never leaves half the
            // history behind.
            items.clear();
        }
    }

    /** Records a visit: the URL moves to the front with its latest title. */
    public synchronized void add(String url, String title) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Ensures the stored history is in memory before it is changed and written back; otherwise
        // the save would overwrite it.
        load();
        // Removes every earlier entry with this exact URL, so each URL appears once, at its newest
        // position.
        for (Iterator<HistoryItem> it = items.iterator(); it.hasNext(); ) {
            if (it.next().url.equals(url)) {
                it.remove();
            }
        }
        items.addFirst(new HistoryItem(url, title));
        // For example, a new URL added to 200 entries makes 201, and the oldest one is removed.
        while (items.size() > MAX_ITEMS) {
            items.removeLast();
        }
        save();
    }

    /** Newest first, those whose URL or title contains the filter (any case); at most limit items. */
    public synchronized ArrayList<HistoryItem> query(String filter, int limit) {
        // A null filter becomes the empty string, which every URL contains, so query(null, 10)
        // gives the 10 newest entries.
        String f = filter == null ? "" : filter.toLowerCase(Locale.ROOT);
        ArrayList<HistoryItem> ret = new ArrayList<HistoryItem>();
        for (HistoryItem item : items) {
            // Checked before each match, so a limit of 0 or less returns an empty list.
            if (ret.size() >= limit) {
                break;
            }
            // Searches only the list in memory, so entries stored on disk appear here once load()
            // or add() has run.
            if (item.url.toLowerCase(Locale.ROOT).contains(f)
                    || (item.title != null && item.title.toLowerCase(Locale.ROOT).contains(f))) {
                ret.add(item);
            }
        }
        return ret;
    }

    private void save() {
        SharedPreferences sp = prefs();
        if (sp == null) {
            return;
        }
        JSONArray array = new JSONArray();
        try {
            for (HistoryItem item : items) {
                // org.json leaves out a key whose value is null, so an entry without a title is
                // stored with only its url.
                array.put(new JSONObject().put("url", item.url).put("title", item.title));
            }
        } catch (JSONException e) {
            return;
        }
        // apply() writes to disk in the background; the in-memory list is already up to date.
        sp.edit().putString("items", array.toString()).apply();
    }
}
