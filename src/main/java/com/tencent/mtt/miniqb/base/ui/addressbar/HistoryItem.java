/*
 * A mutable URL and title pair that HistoryModel creates and returns from query().
 */
package com.tencent.mtt.miniqb.base.ui.addressbar;

/**
 * One visited page in the browsing history.
 */
public class HistoryItem {
    public String url;
    public String title;

    public HistoryItem(String url, String title) {
        this.url = url;
        this.title = title;
    }
}
