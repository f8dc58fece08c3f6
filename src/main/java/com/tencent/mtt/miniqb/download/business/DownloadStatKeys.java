/*
 * Named stat keys for the download sheet's user actions; the string values are opaque codes, so
 * callers should use these constants rather than repeat the literals.
 */
package com.tencent.mtt.miniqb.download.business;

/** Stat keys of the download sheet. */
public class DownloadStatKeys {
    public static final String HIGH_DOWNLOAD_CLICK = "AWTQB03";
    public static final String OPEN_STATE_ORIGINAL_DOWNLOAD_CLICK = "AWTQB04";
    public static final String QB_NOT_INSTALLED = "AWTQB05";
    public static final String QB_INSTALLED = "AWTQB06";
    public static final String QB_INSTALL_FINISHED = "AWTQB11";
    public static final String SAFETY_UNKNOWN = "AWTQB12";
    public static final String SAFETY_HIGH_RISK = "AWTQB13";
}
