/*
 * Groups the two callback interfaces of the download flow, one for task creation and one for the
 * page-then-sheet sequence.
 */
package com.tencent.mtt.miniqb.download.business;

import android.content.Context;

import com.tencent.mtt.miniqb.download.engine.core.task.impl.model.DownloadTask;

public class DownloadCallbacks {
    /** Told when DownloadManager has built the task for a DownloadInfo. */
    public interface TaskCallback {
        void onTaskBuilt(DownloadTask task);
    }

    /** What the sheet controller asks of the page: open the page URL, then show the sheet. */
    public interface Listener {
        void onOpenUrl(Context context, String url);

        /**
         * sizeText is already formatted for display and is passed on unchanged from
         * DownloadSheetController.showWithListener.
         */
        void onStartDownload(Context context, String fileName, DownloadInfo info, String sizeText);
    }
}
