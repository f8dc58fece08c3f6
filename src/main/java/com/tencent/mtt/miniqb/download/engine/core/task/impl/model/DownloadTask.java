/*
 * Holds one download's persisted fields and runs its transfer. performAction maps actions onto
 * start and stop. start bumps a generation counter and queues download(gen) on DownloadEngine;
 * stop bumps it again, so a running download finds itself stale at its next locked check and quits
 * without touching state. download resumes from downloadedSize, writes chunks under the lock,
 * reports progress, and on completion or failure writes the row through DownloadTaskStore and
 * dispatches the event. toContentValues and fromCursor map every field to and from the task table,
 * and setters given persist true write the row at once.
 */
package com.tencent.mtt.miniqb.download.engine.core.task.impl.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.tbscommonbasemodule.tencent.common.utils.ad;
import com.tbscommonbasemodule.tencent.task.core.base.Task;
import com.tencent.mtt.miniqb.download.engine.core.common.utils.ApkFileUtils;
import com.tencent.mtt.miniqb.download.engine.core.storage.path.StorageDirs;
import com.tencent.mtt.miniqb.download.engine.manager.DownloadEngine;
import com.tencent.mtt.miniqb.download.engine.manager.DownloadTaskStore;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One download: fetches its URL over HTTP (GET, or POST when FLAG_POST is set) into folder/fileName,
 * continuing a partial file with a Range request. Events go to DownloadEventDispatcher.
 */
public class DownloadTask extends Task {
    // Status codes (taskStatus)
    public static final int STATUS_WAITING = 0;
    /**
     * isRunning treats every status up to STATUS_DOWNLOADING as running, so the three lowest
     * values must stay in this order.
     */
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_COMPLETED = 3;
    public static final int STATUS_INTERRUPTED = 4; // left unfinished by a restart
    public static final int STATUS_FAILED = 5;
    public static final int STATUS_PAUSED = 6;
    public static final int STATUS_REMOVED = 7;

    // performAction codes, as DownloadManager uses them
    public static final byte ACTION_START = 0;   // (re)start a paused, interrupted or failed task
    public static final byte ACTION_CANCEL = 8;  // stop and forget the task, keep the file
    public static final byte ACTION_DELETE = 9;  // stop and forget the task, delete the file
    public static final byte ACTION_RESUME = 10; // continue a paused task where it stopped
    public static final byte ACTION_PAUSE = 11;

    // Flags, shared with DownloadInfo.flags (bit 0: not for the sheet; 0x20: not paused on a network change)
    public static final int FLAG_WIFI_ONLY = 0x100;
    public static final int FLAG_FORCE_DOWNLOAD = 0x200;
    public static final int FLAG_AUTO_RESUME = 0x400;
    public static final int FLAG_FORCE_NEW = 0x800;
    public static final int FLAG_NO_STAT = 0x1000;
    public static final int FLAG_POST = 0x20000;

    /**
     * Stored on any exception; HTTP failures store the status code instead, so 400 and above means
     * HTTP and -1 means I/O.
     */
    public static final int ERROR_IO = -1;

    public boolean isNewTask = false;

    final Context context;
    int id;
    String url;
    String fileName;
    String folder;
    /**
     * The download run writes these and getProgress reads them without the lock; volatile makes
     * each write visible at once.
     */
    volatile long downloadedSize;
    volatile long totalSize;
    boolean visible;
    String description;
    String mimeType;
    int flags;
    int errorCode;
    int taskType;
    int source;
    long createTime;
    String packageName;
    String referer;
    String iconUrl;
    String extraInfo;
    String statInfo;
    String appInfo;
    String versionName;
    String realUseUrl;
    String postData;
    String cookie;
    boolean silentDownload;
    boolean installed;
    boolean pausedBySystem;

    /**
     * Bumped by start and stop. Example: start makes it 1 and queues download(1); a pause makes it
     * 2; the worker's next chunk sees 1 ≠ 2 and returns without writing; a later resume makes it
     * 3.
     */
    private int generation = 0;

    public DownloadTask(Context context, int id, String url, String fileName, String folder, long downloadedSize,
                        long totalSize, boolean visible, String description, String mimeType, boolean wifiOnly) {
        this.context = context;
        this.id = id;
        this.url = url;
        // An empty name is replaced by what ad.a returns for the URL and MIME type.
        this.fileName = TextUtils.isEmpty(fileName) ? ad.a(url, null, mimeType) : fileName;
        // An empty folder falls back to the download folder from StorageDirs.
        this.folder = TextUtils.isEmpty(folder) ? StorageDirs.getDownloadDir(context).getAbsolutePath() : folder;
        this.downloadedSize = downloadedSize;
        this.totalSize = totalSize;
        this.visible = visible;
        this.description = description;
        this.mimeType = mimeType;
        // wifiOnly only adds FLAG_WIFI_ONLY; the other flags start at 0.
        if (wifiOnly) {
            flags |= FLAG_WIFI_ONLY;
        }
    }

    /**
     * wifiOnly is passed as false, then flags are copied whole, so the Wi-Fi bit still carries
     * over; generation starts again at 0 and isNewTask is not copied.
     */
    public DownloadTask(DownloadTask t) {
        this(t.context, t.id, t.url, t.fileName, t.folder, t.downloadedSize, t.totalSize, t.visible,
                t.description, t.mimeType, false);
        flags = t.flags;
        taskStatus = t.taskStatus;
        errorCode = t.errorCode;
        taskType = t.taskType;
        source = t.source;
        createTime = t.createTime;
        packageName = t.packageName;
        referer = t.referer;
        iconUrl = t.iconUrl;
        extraInfo = t.extraInfo;
        statInfo = t.statInfo;
        appInfo = t.appInfo;
        versionName = t.versionName;
        realUseUrl = t.realUseUrl;
        postData = t.postData;
        cookie = t.cookie;
        silentDownload = t.silentDownload;
        installed = t.installed;
        pausedBySystem = t.pausedBySystem;
    }

    public int getTaskId() { return id; }

    public void setTaskId(int id) { this.id = id; }

    public String getUrl() { return url; }

    public String getFileName() { return fileName; }

    public String getFileFolderPath() { return folder; }

    /**
     * A new File on each call, so it follows later setFileName changes.
     */
    public File getFile() { return new File(folder, fileName); }

    public String getIconUrl() { return iconUrl; }

    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }

    public String getPackageName() { return packageName; }

    public String getRealUseUrl() { return realUseUrl; }

    public String getReferer() { return referer; }

    public int getChannelType() { return source; }

    public int getStatus() { return taskStatus; }

    public int getErrorCode() { return errorCode; }

    public int getFlags() { return flags; }

    public void setFlags(int flags) { this.flags = flags; }

    public void setTaskType(int taskType) { this.taskType = taskType; }

    public long getDownloadedSize() { return downloadedSize; }

    public long getTotalSize() { return totalSize; }

    /** 0..100, or -1 while the size is unknown. */
    public int getProgress() {
        // Example: 512 of 2048 bytes gives 25; a totalSize of 0 or -1 gives -1.
        return totalSize > 0 ? (int) (downloadedSize * 100 / totalSize) : -1;
    }

    public boolean isWifiOnly() { return (flags & FLAG_WIFI_ONLY) != 0; }

    public boolean isForceNewTask() { return (flags & FLAG_FORCE_NEW) != 0; }

    public boolean isForceDownload() { return (flags & FLAG_FORCE_DOWNLOAD) != 0; }

    public boolean isAutoResume() { return (flags & FLAG_AUTO_RESUME) != 0; }

    public boolean isStatReportDisabled() { return (flags & FLAG_NO_STAT) != 0; }

    public boolean isCompleted() { return taskStatus == STATUS_COMPLETED; }

    public boolean isWaiting() { return taskStatus == STATUS_WAITING; }

    /**
     * A task just queued by start is already running, since it is WAITING.
     */
    public boolean isRunning() { return taskStatus <= STATUS_DOWNLOADING; }

    public boolean isApkTask() { return ApkFileUtils.isApk(fileName); }

    public boolean isPausedBySystem() { return pausedBySystem; }

    public void setPostData(String postData) { this.postData = postData; }

    public void setCookie(String cookie) { this.cookie = cookie; }

    /**
     * Each setter changes the field and, when persist is true, writes the row through save.
     */
    public void setCreateTime(long time, boolean persist) { createTime = time; save(persist); }

    /** An empty name keeps the current one. */
    public void setPackageName(String name, boolean persist) {
        if (!TextUtils.isEmpty(name)) { packageName = name; save(persist); }
    }

    public void setReferer(String referer, boolean persist) { this.referer = referer; save(persist); }

    public void setSource(int source, boolean persist) { this.source = source; save(persist); }

    public void setSilentDownload(boolean silent, boolean persist) { silentDownload = silent; save(persist); }

    public void setExtraInfo(String info, boolean persist) { extraInfo = info; save(persist); }

    public void setStatInfo(String info, boolean persist) { statInfo = info; save(persist); }

    public void setAppInfo(String info, boolean persist) { appInfo = info; save(persist); }

    public void setVersionName(String name, boolean persist) { versionName = name; save(persist); }

    /** An empty name keeps the current one. */
    public void setFileName(String name, boolean persist) {
        if (!TextUtils.isEmpty(name)) { fileName = name; save(persist); }
    }

    public void setInstalled(boolean installed, boolean persist) { this.installed = installed; save(persist); }

    public void setPausedBySystem(boolean paused, boolean persist) { pausedBySystem = paused; save(persist); }

    private void save(boolean persist) {
        // A task whose id is -1 is never written, so its setters only change memory.
        if (persist && id != -1) {
            DownloadTaskStore.update(this);
        }
    }

    /** The task as a row of the task table (column "id" included). */
    public ContentValues toContentValues() {
        // Booleans go in as 1 or 0; the keys follow TaskValuesConverter.COLUMNS_SQL.
        ContentValues v = new ContentValues();
        v.put("id", id);
        v.put("url", url);
        v.put("file_name", fileName);
        v.put("folder", folder);
        v.put("downloaded", downloadedSize);
        v.put("total", totalSize);
        v.put("status", taskStatus);
        v.put("error_code", errorCode);
        v.put("flags", flags);
        v.put("visible", visible ? 1 : 0);
        v.put("description", description);
        v.put("mime_type", mimeType);
        v.put("task_type", taskType);
        v.put("source", source);
        v.put("create_time", createTime);
        v.put("package_name", packageName);
        v.put("referer", referer);
        v.put("icon_url", iconUrl);
        v.put("extra_info", extraInfo);
        v.put("stat_info", statInfo);
        v.put("app_info", appInfo);
        v.put("version_name", versionName);
        v.put("real_url", realUseUrl);
        v.put("post_data", postData);
        v.put("cookie", cookie);
        v.put("silent", silentDownload ? 1 : 0);
        v.put("installed", installed ? 1 : 0);
        v.put("paused_by_system", pausedBySystem ? 1 : 0);
        return v;
    }

    public static DownloadTask fromCursor(Context context, Cursor c) {
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so the
        // cursor must carry every column. A null file name or folder gets the constructor
        // defaults, and the row's flags replace the wifiOnly false passed here.
        DownloadTask t = new DownloadTask(context, c.getInt(c.getColumnIndexOrThrow("id")), str(c, "url"),
                str(c, "file_name"), str(c, "folder"), num(c, "downloaded"), num(c, "total"), num(c, "visible") != 0,
                str(c, "description"), str(c, "mime_type"), false);
        // Integer columns are read as long and narrowed.
        t.taskStatus = (int) num(c, "status");
        t.errorCode = (int) num(c, "error_code");
        t.flags = (int) num(c, "flags");
        t.taskType = (int) num(c, "task_type");
        t.source = (int) num(c, "source");
        t.createTime = num(c, "create_time");
        t.packageName = str(c, "package_name");
        t.referer = str(c, "referer");
        t.iconUrl = str(c, "icon_url");
        t.extraInfo = str(c, "extra_info");
        t.statInfo = str(c, "stat_info");
        t.appInfo = str(c, "app_info");
        t.versionName = str(c, "version_name");
        t.realUseUrl = str(c, "real_url");
        t.postData = str(c, "post_data");
        t.cookie = str(c, "cookie");
        t.silentDownload = num(c, "silent") != 0;
        t.installed = num(c, "installed") != 0;
        t.pausedBySystem = num(c, "paused_by_system") != 0;
        return t;
    }

    private static String str(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private static long num(Cursor c, String column) {
        return c.getLong(c.getColumnIndexOrThrow(column));
    }

    public void performAction(byte action) {
        switch (action) {
            case ACTION_START:
            case ACTION_RESUME:
                synchronized (this) {
                    // Starting a running, completed or removed task does nothing; paused,
                    // interrupted and failed tasks go on to start.
                    if (isRunning() || taskStatus == STATUS_COMPLETED || taskStatus == STATUS_REMOVED) {
                        return;
                    }
                    // ACTION_START on a failed task discards progress, so the next run sends no
                    // Range and cuts the file to empty; ACTION_RESUME keeps downloadedSize and
                    // continues.
                    if (action == ACTION_START && taskStatus == STATUS_FAILED) {
                        downloadedSize = 0;
                    }
                }
                // start is called outside this block; it takes the lock itself.
                start();
                break;
            case ACTION_PAUSE:
                // Only a running task is paused, stored and reported; pausing an idle task does
                // nothing.
                if (stop(STATUS_PAUSED)) {
                    DownloadTaskStore.update(this);
                    DownloadEventDispatcher.getInstance().onTaskExtEvent(this);
                }
                break;
            case ACTION_CANCEL:
            case ACTION_DELETE:
                // Removal bumps the generation even for an idle task, so a run still queued is
                // dropped before it connects.
                stop(STATUS_REMOVED);
                DownloadTaskStore.removeTask(this);
                if (action == ACTION_DELETE) {
                    getFile().delete();
                }
                DownloadEventDispatcher.getInstance().onTaskExtEvent(this);
                break;
        }
    }

    /** Queues the download on the engine. */
    public void start() {
        final int gen;
        synchronized (this) {
            // The new generation makes any earlier queued or running download stale; the status
            // becomes WAITING before the run is queued, so isRunning is true at once.
            gen = ++generation;
            taskStatus = STATUS_WAITING;
            errorCode = 0;
        }
        // The transfer runs wherever DownloadEngine.execute puts it; start returns right away.
        DownloadEngine.execute(new Runnable() {
            @Override
            public void run() {
                download(gen);
            }
        });
    }

    /** Ends a running download with the given status; false when it was not running. */
    synchronized boolean stop(int status) {
        boolean wasRunning = isRunning();
        // REMOVED always takes effect; other statuses only replace a running one, so pausing a
        // failed task leaves it failed and returns false.
        if (wasRunning || status == STATUS_REMOVED) {
            generation++;
            taskStatus = status;
        }
        return wasRunning;
    }

    void download(int gen) {
        HttpURLConnection conn = null;
        RandomAccessFile out = null;
        try {
            long from;
            synchronized (this) {
                // A run whose generation changed while it was queued quits before any network
                // access.
                if (gen != generation) {
                    return;
                }
                taskStatus = STATUS_STARTED;
                // from is read under the same lock as the generation check, so it belongs to this
                // run.
                from = downloadedSize;
            }
            DownloadEventDispatcher.getInstance().onTaskStarted(this);
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each read give up after 30 seconds, which ends in the IOException
            // path as ERROR_IO.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            if (!TextUtils.isEmpty(cookie)) {
                conn.setRequestProperty("Cookie", cookie);
            }
            if (!TextUtils.isEmpty(referer)) {
                conn.setRequestProperty("Referer", referer);
            }
            // Example: with 1000 bytes already saved the header is "bytes=1000-".
            if (from > 0) {
                conn.setRequestProperty("Range", "bytes=" + from + "-");
            }
            // The body is written before getResponseCode, encoded with the default charset; a null
            // postData sends an empty body.
            if ((flags & FLAG_POST) != 0) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                if (postData != null) {
                    os.write(postData.getBytes());
                }
                os.close();
            }
            int code = conn.getResponseCode();
            // Any status of 400 or above fails the task with that status as errorCode; below 400
            // the body is taken as the file.
            if (code >= 400) {
                fail(gen, code);
                return;
            }
            // The URL after any redirects HttpURLConnection followed.
            realUseUrl = conn.getURL().toString();
            // -1 when the server gives no length.
            long length = conn.getContentLengthLong();
            // Only a 206 means the range was honoured; a 200 to a Range request starts again at
            // byte 0, and the file is cut to empty below.
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                from = 0; // the server sent the whole file
            }
            synchronized (this) {
                if (gen != generation) {
                    return;
                }
                // opened under the lock, so a cancel that deletes the file cannot come in between
                File file = getFile();
                file.getParentFile().mkdirs();
                out = new RandomAccessFile(file, "rw");
                // The file is cut to the resume point, so bytes past from are dropped, and a full
                // response rewrites it from the start.
                out.setLength(from);
                out.seek(from);
                downloadedSize = from;
                // Example: from 1000 and a 500-byte body give a totalSize of 1500; an unknown
                // length keeps it at -1.
                totalSize = length >= 0 ? from + length : -1;
                taskStatus = STATUS_DOWNLOADING;
            }
            InputStream in = conn.getInputStream();
            byte[] buf = new byte[8192];
            int lastProgress = -1;
            long lastReport = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                // Each chunk is checked, written and counted under the lock, so a stopped run
                // never writes once stop has returned.
                synchronized (this) {
                    if (gen != generation) {
                        return;
                    }
                    out.write(buf, 0, n);
                    downloadedSize += n;
                }
                int progress = getProgress();
                // Progress is reported when the whole percent changes or 65536 bytes have come in
                // since the last report; with an unknown size only the byte rule fires.
                if (progress != lastProgress || downloadedSize - lastReport >= 65536) {
                    lastProgress = progress;
                    lastReport = downloadedSize;
                    DownloadEventDispatcher.getInstance().onTaskProgress(this);
                }
            }
            synchronized (this) {
                if (gen != generation) {
                    return;
                }
                // totalSize becomes the bytes received, so progress reads 100 even when the length
                // was unknown; for example, -1 and 3000 received give 3000.
                totalSize = downloadedSize;
                taskStatus = STATUS_COMPLETED;
            }
            // The file is closed before the event, so listeners see all of it; out is nulled so
            // the finally block does not close it again.
            out.close();
            out = null;
            // The row is written before the event, so observers reading the store see the
            // completed status.
            DownloadTaskStore.update(this);
            DownloadEventDispatcher.getInstance().onTaskCompleted(this);
        } catch (Exception e) {
            // Any exception, from a malformed URL to a failed write, ends as ERROR_IO; a stale
            // run's exception is dropped by fail's generation check.
            fail(gen, ERROR_IO);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
            // The connection is released on every path, including the early returns of stale runs.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void fail(int gen, int code) {
        synchronized (this) {
            // A stale run cannot overwrite the status a pause, removal or newer run has set.
            if (gen != generation) {
                return;
            }
            errorCode = code;
            taskStatus = STATUS_FAILED;
        }
        // The failed row, including the bytes kept so far, is written before observers hear of the
        // failure.
        DownloadTaskStore.update(this);
        DownloadEventDispatcher.getInstance().onTaskFailed(this);
    }
}
