package com.tencent.mtt.miniqb.base.ui.addressbar;

/**
 * One visited page in the browsing history.
 */
public class HistoryItem {
    public String url;
    public String title;
    public long time;

    public HistoryItem(String url, String title, long time) {
        this.url = url;
        this.title = title;
        this.time = time;
    }
}
