/*
 * One shared instance whose public segmentSize any caller may change; until then it is 8192 bytes.
 */
package com.tencent.mtt.miniqb.download.business;

/** How a downloaded package is reported: the MD5 covers its last segmentSize bytes. */
public class ApkReportConfig {
    private static final ApkReportConfig instance = new ApkReportConfig();
    public int segmentSize = 8192;

    public static ApkReportConfig getInstance() {
        return instance;
    }
}
