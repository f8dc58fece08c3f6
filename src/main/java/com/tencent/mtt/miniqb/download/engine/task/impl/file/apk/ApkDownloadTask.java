/*
 * A download task for an Android package file that remembers whether the file should be installed
 * once the download completes.
 */
package com.tencent.mtt.miniqb.download.engine.task.impl.file.apk;

import android.content.Context;

import com.tencent.mtt.miniqb.download.engine.core.task.impl.model.DownloadTask;

/**
 * A package download that is installed when it finishes (the full browser app's package).
 */
public class ApkDownloadTask extends DownloadTask {
    private final boolean install;

    public ApkDownloadTask(Context context, String url, String fileName, String folder, boolean install) {
        super(context, -1, url, fileName, folder, 0L, 0L, true, null, "application/vnd.android.package-archive", false);
        this.install = install;
    }

    public boolean shouldInstall() {
        // Stays false until the download completes, even when install was requested.
        return install && isCompleted();
    }

    public String getFileFolder() {
        return getFileFolderPath();
    }
}
