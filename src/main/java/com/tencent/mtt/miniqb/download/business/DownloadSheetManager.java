/*
 * Process-wide set of URLs whose download sheet is on screen, guarded by the instance lock. Each
 * onSheetShown that returns true needs a matching onSheetDismissed, or that URL can never show a
 * sheet again.
 */
package com.tencent.mtt.miniqb.download.business;

import java.util.HashSet;
import java.util.Set;

/** Keeps one download sheet per URL on screen. */
public class DownloadSheetManager {
    private static final DownloadSheetManager instance = new DownloadSheetManager();
    private final Set<String> showing = new HashSet<String>();

    public static DownloadSheetManager getInstance() {
        return instance;
    }

    /** False when a sheet for url is already showing. */
    public synchronized boolean onSheetShown(String url) {
        // A null url is stored as the string "null", so all sheets without a URL share one slot;
        // add returns false for a URL already in the set.
        return showing.add(String.valueOf(url));
    }

    public synchronized void onSheetDismissed(String url) {
        // Removing a URL that is not in the set does nothing.
        showing.remove(String.valueOf(url));
    }
}
