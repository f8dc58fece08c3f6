/*
 * Constants only: the four keys name the dialog's show, confirm, cancel and close events.
 */
package com.tencent.mtt.miniqb.download.business;

/** Stat keys of the "upgrade to keep downloading" dialog. */
public class DownloadKeys {
    public static final String UPGRADE_DIALOG_SHOW = "AWTQB140";
    public static final String UPGRADE_DIALOG_OK = "AWTQB141";
    public static final String UPGRADE_DIALOG_CANCEL = "AWTQB142";
    public static final String UPGRADE_DIALOG_CLOSE = "AWTQB143";
}
