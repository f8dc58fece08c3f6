/*
 * Contract between the open-with chooser and its owner. While building its rows, the chooser reads
 * getFile, isDownloadEnabled, isDownloadStarted and hasExtraOption. It then reports showing, the
 * chosen app, a download request, cancelling and dismissal back through the other methods.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.tencent.mtt.miniqb.download.business.upgrade.DownloadListener2;

import java.io.File;

/**
 * What the "open with" chooser asks of and tells its owner.
 */
public interface OpenWithCallback {
    /**
     * Sent from the dialog's dismiss listener, so it arrives for every way the chooser closes,
     * including after a cancel or an app choice.
     */
    void onDialogDismissed();

    /** alwaysOpen: the user ticked "always open this kind of file with this app". */
    void onAppSelected(Intent intent, ResolveInfo info, boolean alwaysOpen);

    /**
     * The chooser passes its own listener, which writes the download's progress into the download
     * row.
     */
    void onDownloadRequested(String businessName, DownloadListener2 listener);

    /** Whether the chooser offers downloading the full browser app to open the file. */
    boolean isDownloadEnabled();

    /** The file being opened, named in the chooser's title (null for none). */
    File getFile();

    boolean isDownloadStarted();

    /** Whether the chooser offers the "always open" choice. */
    boolean hasExtraOption();

    void onShow();

    void onCancel();

    /** An app was chosen and started. */
    void onFinish();
}
