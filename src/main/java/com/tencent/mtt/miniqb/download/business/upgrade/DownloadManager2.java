/*
 * Keeps a single package download task and drives it from many caller-facing entry points that all
 * end in run. run records the listeners, stat keys, extras and install wish, then reports an
 * existing file, resumes a matching unfinished task or creates a new one. Engine events arrive
 * through DownloadEventDispatcher (registered in getInstance) and are forwarded to the
 * DownloadListener2s only for the current task. When installing, completion leads to
 * installDownloaded, which registers this object as a package broadcast receiver; onReceive then
 * ends the install, counts the success key and starts the launch intent or the app. All of this
 * state lives in one singleton's fields, so a later call's keys, extras, launcher or intent
 * replace an earlier caller's.
 */
package com.tencent.mtt.miniqb.download.business.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tbscommonbasemodule.tencent.task.core.base.Task;
import com.tbscommonbasemodule.tencent.task.core.base.TaskObserver;
import com.tencent.mtt.miniqb.base.AppState;
import com.tencent.mtt.miniqb.base.SmttServiceProxy;
import com.tencent.mtt.miniqb.basemodule.env.AppContext;
import com.tencent.mtt.miniqb.basemodule.stat.StatManager;
import com.tencent.mtt.miniqb.download.engine.core.common.utils.ApkFileUtils;
import com.tencent.mtt.miniqb.download.engine.core.task.impl.model.DownloadEventDispatcher;
import com.tencent.mtt.miniqb.download.engine.core.task.impl.model.DownloadTask;
import com.tencent.mtt.miniqb.download.engine.manager.DownloadEngine;
import com.tencent.mtt.miniqb.download.engine.manager.DownloadTaskStore;
import com.tencent.mtt.miniqb.download.engine.task.impl.file.apk.ApkDownloadTask;
import com.tencent.mtt.miniqb.download.engine.task.util.install.ApkInstaller;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads the full browser app's package (com.tencent.mtt) through the download engine and installs it.
 * The two String arguments the callers pass are stat keys: the first is counted when the download or
 * install starts, the second when it succeeds. The URL is the last one a caller gave (downloadQb,
 * downloadAndStart), else the engine service's preference URL_PREFERENCE (a server-given value).
 */
public class DownloadManager2 extends BroadcastReceiver implements TaskObserver {
    public static final String QB_PACKAGE = "com.tencent.mtt";
    public static final String URL_PREFERENCE = "ANDROID_MIDPAGE_QB_DOWNLOAD_URL";
    private static DownloadManager2 instance;

    /**
     * Listeners are not dropped after success or failure; callers remove them with removeListener.
     * Copy-on-write lists let a listener unregister during a callback.
     */
    private final CopyOnWriteArrayList<DownloadListener2> listeners = new CopyOnWriteArrayList<DownloadListener2>();
    private final CopyOnWriteArrayList<DownloadParams> installListeners = new CopyOnWriteArrayList<DownloadParams>();
    /**
     * Null until setUrl gets a non-empty URL; from then on run uses it instead of the preference.
     */
    private String url;
    /**
     * Changed only by setUrl with a non-empty name; it applies to the next task created.
     */
    private String fileName = "qb.apk";
    private ApkDownloadTask task;
    /**
     * Sticky: run ORs each request into it, so after startUpgrade a later pre-download via
     * startDownload(ctx) still installs on completion. Only a finished install in onReceive clears
     * it.
     */
    private boolean install;
    /**
     * Only the latest run's success key is kept; it is counted on completion when not installing,
     * and on the install broadcast otherwise.
     */
    private String successKey;
    /**
     * The latest caller's bundle, handed back in the success and failure callbacks.
     */
    private Bundle extras;
    /**
     * launcher and launchIntent decide what onReceive starts after an install; onReceive clears
     * both, so each serves one install.
     */
    private DownloadLauncher launcher;
    private Intent launchIntent;
    private DownloadParams params;
    private Context context;
    /**
     * Whether this receiver is registered; it is never reset, so registration happens at most
     * once.
     */
    private boolean receiving;

    /**
     * The first call also registers the instance with the event dispatcher, which is how engine
     * events reach the task callbacks below.
     */
    public static synchronized DownloadManager2 getInstance() {
        if (instance == null) {
            instance = new DownloadManager2();
            DownloadEventDispatcher.getInstance().addListener(instance);
        }
        return instance;
    }

    // ---- state ----

    public boolean isQbInstalled() {
        return AppState.getInstance().isQbInstalled();
    }

    /** The package is downloaded completely and its file is there. */
    public boolean isDownloaded() {
        // The field is read once into a local, so a concurrent run replacing the task cannot make
        // the three checks span two tasks.
        ApkDownloadTask t = task;
        return t != null && t.isCompleted() && t.getFile().exists();
    }

    // The other callers' names for isDownloaded (FileReaderView, MidPageMenu).
    public boolean isQbDownloaded() { return isDownloaded(); }

    public boolean isReady() { return isDownloaded(); }

    public boolean hasDownloadTask() {
        // True for any status other than completed or removed: waiting, running, paused,
        // interrupted and failed tasks all count.
        return task != null && !task.isCompleted() && task.getStatus() != DownloadTask.STATUS_REMOVED;
    }

    public boolean isDownloading() {
        // The task's isRunning covers the waiting, started and downloading statuses.
        return task != null && task.isRunning();
    }


    public boolean isPaused() {
        // Anything unfinished that is not running, so interrupted and failed tasks also read as
        // paused.
        return hasDownloadTask() && !task.isRunning();
    }

    public int getProgress() {
        // Clamps the task's -1 (size unknown) to 0.
        return task == null ? 0 : Math.max(0, task.getProgress());
    }

    // ---- listeners ----

    public void addListener(DownloadListener2 l) {
        // addIfAbsent keeps a listener added twice from getting each event twice; null is ignored.
        if (l != null) listeners.addIfAbsent(l);
    }

    public void removeListener(DownloadListener2 l) {
        listeners.remove(l);
    }


    public void addInstallListener(DownloadParams l) {
        if (l != null) installListeners.addIfAbsent(l);
    }

    public void removeInstallListener(DownloadParams l) {
        installListeners.remove(l);
    }

    /**
     * params joins the install listeners through installers() without being added to
     * installListeners.
     */
    public void setDownloadParams(DownloadParams p) {
        params = p;
    }

    /** The host no longer wants the app started after the install. */
    public void detachDialog(Context ctx, DownloadLauncher host) {
        // Clears the launcher only while it is still this host, so a newer host's registration
        // survives; the launch intent is left as it is.
        if (launcher == host) launcher = null;
    }

    // ---- downloads ----

    /** Starts (or resumes) the package download; 1 when a download runs, 0 when it is already there. */
    private synchronized int run(Context ctx, String startKey, String okKey, DownloadListener2 l, DownloadParams p,
                                 boolean installWhenDone, Bundle bundle) {
        // The application context is kept, so the receiver registration and the task do not hold
        // an activity.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        addListener(l);
        addInstallListener(p);
        install = install || installWhenDone;
        successKey = okKey;
        extras = bundle;
        // The start key is counted on every call, also when the file is already there.
        stat(startKey);
        if (isDownloaded()) {
            // Path and extras are captured now, so the posted callback reports this call's values
            // even if a later run replaces extras.
            final String path = task.getFile().getAbsolutePath();
            final Bundle done = extras;
            // Posted: a dialog the caller has just shown only closes once it is attached.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (DownloadListener2 d : listeners) d.onDownloadSucess(true, path, done);
                }
            });
            // An already downloaded package goes straight to installDownloaded with open set,
            // without a new download.
            if (install) installDownloaded(true);
            return 0;
        }
        // The engine is initialised lazily with the saved context before any task is created.
        if (DownloadEngine.getContext() == null) {
            DownloadEngine.init(context);
        }
        // A URL from setUrl wins; when none was given, the engine service's preference supplies
        // the address on every call.
        String address = url != null ? url : SmttServiceProxy.getInstance().getPreference(URL_PREFERENCE);
        // A task is resumed only while it is unfinished and still has the same address; otherwise
        // a new task takes its place in the field.
        if (task != null && hasDownloadTask() && task.getUrl().equals(address)) {
            // The task ignores ACTION_START while it already runs, yet listeners still get
            // onDownloadResume with the current progress.
            task.performAction(DownloadTask.ACTION_START);
            for (DownloadListener2 d : listeners) d.onDownloadResume(true, getProgress());
            return 1;
        }
        task = new ApkDownloadTask(context, address, fileName, null, false);
        // Any file left at the target path is deleted before the task is added to the store.
        task.getFile().delete();
        DownloadTaskStore.addTask(task);
        return 1;
    }

    public int startDownload(Context ctx, String startKey, String okKey, String mimeType, DownloadListener2 l,
                             DownloadParams p, Bundle bundle) {
        return run(ctx, startKey, okKey, l, p, true, bundle);
    }

    public int startDownload(Context ctx, String startKey, String okKey, DownloadParams p, Bundle bundle) {
        return run(ctx, startKey, okKey, null, p, true, bundle);
    }

    /** Pre-download: fetches the package without installing it. */
    public int startDownload(Context ctx) {
        return run(ctx, null, null, null, null, false, null);
    }

    /** FileReaderView's name for the pre-download. */
    public int autoDownload(Context ctx) {
        return startDownload(ctx);
    }

    public int startQbDownload() {
        // Uses the saved context, else the app context; with neither, it returns 0 and downloads
        // nothing.
        Context ctx = context != null ? context : AppContext.getAppContext();
        return ctx == null ? 0 : run(ctx, null, null, null, null, true, null);
    }

    public int download(Context ctx, String startKey, String okKey, String mimeType, DownloadListener2 l, Bundle bundle) {
        return run(ctx, startKey, okKey, l, null, true, bundle);
    }

    public int downloadWithLauncher(Context ctx, String startKey, String okKey, String mimeType, DownloadListener2 l,
                                    DownloadLauncher host, Bundle bundle) {
        // Set before run, so onReceive starts the app for this host after the install.
        launcher = host;
        return run(ctx, startKey, okKey, l, null, true, bundle);
    }

    public int downloadWithIntent(Context ctx, String startKey, String okKey, String mimeType, DownloadListener2 l,
                                  Intent intent, Bundle bundle) {
        launchIntent = intent;
        return run(ctx, startKey, okKey, l, null, true, bundle);
    }

    /** Downloads the package from the URL given, then installs it and starts intent (or the app). */
    public int downloadAndStart(Context ctx, String downloadUrl, String taskListUrl, String title,
                                DownloadListener2 l, Intent intent, Bundle bundle) {
        setUrl(downloadUrl, null);
        launchIntent = intent;
        return run(ctx, null, null, l, null, true, bundle);
    }

    /** referer: the file name the host gave (MidPage.startDownloadFromWebPage); defaultName is only a label. */
    public int downloadQb(Context ctx, String downloadUrl, String referer, String defaultName, String label,
                          Bundle bundle) {
        setUrl(downloadUrl, referer);
        return run(ctx, null, null, null, null, true, bundle);
    }

    private synchronized void setUrl(String downloadUrl, String name) {
        // Example: the same URL again changes nothing; a different one becomes url, cancels an
        // unfinished task (cancel keeps its file) and drops the task, so the next run creates a
        // new one. An empty URL is ignored.
        if (!TextUtils.isEmpty(downloadUrl) && !downloadUrl.equals(url)) {
            url = downloadUrl;
            if (task != null && !task.isCompleted()) task.performAction(DownloadTask.ACTION_CANCEL);
            task = null;
        }
        if (!TextUtils.isEmpty(name)) fileName = name;
    }

    // ---- installs ----

    public void installWithLauncher(Context ctx, String startKey, String okKey, DownloadLauncher host, Bundle bundle) {
        launcher = host;
        run(ctx, startKey, okKey, null, null, true, bundle);
    }

    /** MidPageMenu's name for installWithLauncher. */
    public void startUpgrade(Context ctx, String startKey, String okKey, DownloadLauncher host, Bundle bundle) {
        installWithLauncher(ctx, startKey, okKey, host, bundle);
    }

    public void installWithIntent(Context ctx, String startKey, String okKey, Intent intent, Bundle bundle) {
        launchIntent = intent;
        run(ctx, startKey, okKey, null, null, true, bundle);
    }

    /** Opens the installer for the downloaded package (when open is set) and waits for PACKAGE_ADDED. */
    private void installDownloaded(boolean open) {
        // Added, replaced and removed packages are all watched; the "package" scheme is needed
        // because these broadcasts carry package: data, which a filter without a scheme does not
        // match.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        // A failed registration is swallowed and receiving stays false, so the next install tries
        // again.
        try {
            if (!receiving) {
                context.registerReceiver(this, filter);
                receiving = true;
            }
        } catch (Exception e) {
        }
        // Install listeners hear onInstalling even when open is false and no installer is opened
        // here.
        for (DownloadParams p : installers()) p.onInstalling();
        if (open) ApkInstaller.install(task.getFile(), context);
    }

    /**
     * A snapshot list, so listeners may unregister during the callbacks; params is added once even
     * when it is also registered.
     */
    private List<DownloadParams> installers() {
        List<DownloadParams> list = new ArrayList<DownloadParams>(installListeners);
        if (params != null && !list.contains(params)) list.add(params);
        return list;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // Only QB_PACKAGE events count; the data is "package:<name>", so the scheme-specific part
        // is the package name.
        if (intent.getData() == null || !QB_PACKAGE.equals(intent.getData().getSchemeSpecificPart())) {
            return;
        }
        // For an update the system sends REMOVED and ADDED with EXTRA_REPLACING and then REPLACED,
        // so only the last of the three gets past this check.
        if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
                && !Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            return; // part of an update: its PACKAGE_REPLACED is the one install
        }
        // A plain uninstall only notifies listeners; the install wish and launch target stay set.
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            for (DownloadParams p : installers()) p.onUninstallFinished();
            return;
        }
        // Any added or replaced QB_PACKAGE ends the install, even one not started here: install is
        // cleared, the success key counted and listeners told.
        install = false;
        stat(successKey);
        for (DownloadParams p : installers()) p.onInstallFinished();
        // An explicit intent wins; the app's launch intent is used only while a launcher host is
        // attached, and with neither nothing starts.
        Intent start = launchIntent;
        if (start == null && launcher != null) {
            start = ctx.getPackageManager().getLaunchIntentForPackage(QB_PACKAGE);
        }
        launchIntent = null;
        launcher = null;
        if (start != null) {
            // NEW_TASK is required because the receiver's context is not an activity; a failed
            // start is swallowed.
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                ctx.startActivity(start);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Null or empty keys count nothing, which is how the pre-download and downloadQb stay out of
     * the stats.
     */
    private static void stat(String key) {
        if (!TextUtils.isEmpty(key)) StatManager.getInstance().addUserAction(key);
    }

    // ---- engine events for the package task ----

    @Override
    public void onTaskCreated(Task t) {
    }

    @Override
    public void onTaskStarted(Task t) {
        // Events for other tasks are ignored; the check compares identity with the current task
        // field.
        if (t == task) for (DownloadListener2 l : listeners) l.onDownloadStart(true);
    }

    @Override
    public void onTaskProgress(Task t) {
        if (t == task) for (DownloadListener2 l : listeners) l.onDownloadProgress(!install, getProgress());
    }

    @Override
    public void onTaskCompleted(Task t) {
        if (t != task) return;
        // Without install, completion is the success; with install, the key waits for the package
        // broadcast.
        if (!install) stat(successKey);
        for (DownloadListener2 l : listeners) l.onDownloadSucess(true, task.getFile().getAbsolutePath(), extras);
        // DownloadManager opens the installer for every finished task named *.apk.
        if (install) installDownloaded(!ApkFileUtils.isApk(task.getFileName()));
    }

    @Override
    public void onTaskFailed(Task t) {
        if (t == task) for (DownloadListener2 l : listeners) l.onDownloadFailed(true, extras);
    }

    @Override
    public void onTaskExtEvent(Task t) {
        // Ext events also come for cancel and delete; only a paused status reaches the listeners.
        if (t == task && task.getStatus() == DownloadTask.STATUS_PAUSED) {
            for (DownloadListener2 l : listeners) l.onDownloadPause(true, task.getErrorCode());
        }
    }
}
