/*
 * Plain mutable carrier of one download's addresses, file naming, request headers, package facts
 * and options. Callers fill the public fields they need; every field left unset is null, zero or
 * false, except needNotify.
 */
package com.tencent.mtt.miniqb.download.business;

/**
 * A download request, from the page or the host to DownloadManager and the download sheet.
 */
public class DownloadInfo {
    public String url;
    public String backupUrl;
    public String iconUrl;
    public String fileName;
    public String targetFileName;
    public String fileFolderPath;
    public String filePath;
    public long fileSize;
    public String description;
    public String mimeType;
    public String packageName;
    public String expectedPackageName;
    public String versionName;
    public String referer;
    public String pageReferer;
    public String pageUrl;
    public String cookie;
    public String postData;
    public String extraInfo;
    public String statInfo;
    public String appInfo;
    /** Bit 0: not downloadable by the sheet; 0x20: kept running on a network change; 0x20000: POST. */
    public int flags;
    public int status;
    public int taskType;
    public int source;
    public int downloadType;
    public boolean silentDownload;
    public boolean forceRedownload;
    /**
     * The only field with a non-default initial value: notification is on unless a caller turns it
     * off.
     */
    public boolean needNotify = true;
    /**
     * Told once DownloadManager has built the task for this request.
     */
    public DownloadCallbacks.TaskCallback taskCallback;
}
