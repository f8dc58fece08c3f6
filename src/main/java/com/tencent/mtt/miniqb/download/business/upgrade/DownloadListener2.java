/*
 * Receives the package task's lifecycle from DownloadManager2, which calls every registered
 * listener in turn; speedUp is true everywhere except progress, where it is the inverse of the
 * install request.
 */
package com.tencent.mtt.miniqb.download.business.upgrade;

import android.os.Bundle;

/** Progress of the full browser app's package download; may be called off the UI thread. */
public interface DownloadListener2 {
    void onDownloadSucess(boolean speedUp, String filePath, Bundle extras);

    void onDownloadProgress(boolean speedUp, int progress);

    void onDownloadFailed(boolean speedUp, Bundle extras);

    void onDownloadStart(boolean speedUp);

    void onDownloadPause(boolean speedUp, int errorCode);

    void onDownloadResume(boolean speedUp, int progress);
}
