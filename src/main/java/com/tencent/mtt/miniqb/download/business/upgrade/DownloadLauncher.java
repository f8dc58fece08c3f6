package com.tencent.mtt.miniqb.download.business.upgrade;

/**
 * A host (dialog, JS extension) on whose behalf the full browser app is downloaded and installed; while it
 * is attached, the app is started once its install finishes.
 */
public interface DownloadLauncher {
}
