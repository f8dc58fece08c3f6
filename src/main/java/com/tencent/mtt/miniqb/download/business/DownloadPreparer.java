/*
 * The context is ignored; prepare only forces creation of the DownloadManager singleton.
 */
package com.tencent.mtt.miniqb.download.business;

import android.content.Context;

/** Brings the download engine and its manager up before a sheet is shown. */
public class DownloadPreparer {
    public DownloadPreparer(Context context) {
    }

    public void prepare() {
        DownloadManager.getInstance();
    }
}
