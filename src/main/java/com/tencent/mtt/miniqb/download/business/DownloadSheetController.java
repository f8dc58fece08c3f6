/*
 * Builds a QBDownloadSheet from a DownloadInfo, letting DownloadSheetManager refuse a second sheet
 * for the same URL. showWithListener instead hands the page-then-sheet sequence to a
 * DownloadCallbacks.Listener.
 */
package com.tencent.mtt.miniqb.download.business;

import android.content.Context;
import android.text.TextUtils;

/** Creates and shows the download sheet for a DownloadInfo. */
public class DownloadSheetController {
    private final Context context;

    public DownloadSheetController(Context context) {
        this.context = context;
    }

    /** mode is the sheet state (0 plain, 1 unsupported type, 2 open in the full browser app). */
    public QBDownloadSheet show(int sheetType, int mode, DownloadInfo info, String sizeText) {
        // Returns null for null info or when a sheet for this URL is showing; otherwise the URL is
        // now registered and later calls return null until onSheetDismissed is called for it.
        if (info == null || !DownloadSheetManager.getInstance().onSheetShown(info.url)) {
            return null;
        }
        QBDownloadSheet sheet = new QBDownloadSheet(context, info.fileName);
        sheet.setTaskInfo(info);
        sheet.setFileName(info.fileName);
        sheet.setFileSize(sizeText);
        sheet.setState(mode);
        sheet.show(true);
        return sheet;
    }

    /** The page is opened first (when there is one); the listener then shows the sheet. */
    public void showWithListener(String fileName, DownloadInfo info, String sizeText, DownloadCallbacks.Listener listener) {
        // The page URL is opened only when present; onStartDownload is always called afterwards,
        // even when info is null.
        if (info != null && !TextUtils.isEmpty(info.pageUrl)) {
            listener.onOpenUrl(context, info.pageUrl);
        }
        listener.onStartDownload(context, fileName, info, sizeText);
    }
}
