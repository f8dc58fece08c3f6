/*
 * DownloadManager2 sends these install events and ignores the returned booleans.
 */
package com.tencent.mtt.miniqb.download.business.upgrade;

/** Install events of the full browser app's package. */
public interface DownloadParams {
    boolean onInstalling();

    boolean onInstallFinished();

    boolean onUninstallFinished();
}
