/*
 * Each open builds a new DownloadListMenu and shows it; no list dialog is reused between calls.
 */
package com.tencent.mtt.miniqb.download.business;

import android.content.Context;

/** Opens the download list. */
public class DownloadPageOpener {
    private final Context context;

    public DownloadPageOpener(Context context) {
        this.context = context;
    }

    public void open() {
        new DownloadListMenu(context).show();
    }
}
