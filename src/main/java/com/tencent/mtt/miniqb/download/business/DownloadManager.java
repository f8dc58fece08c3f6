/*
 * Coordinates downloads on top of a task store and a download engine. It builds tasks from request
 * info and drops duplicates, runs pause, resume, retry and cancel, and shows an upgrade dialog.
 * That dialog either launches an installed app, installs a finished package or starts its
 * download. One lazily created instance registers for engine events and connectivity broadcasts,
 * adds stat reporting, APK handling and history to completion and failure, then passes every event
 * to the nested hub, which delivers it to listeners keyed by URL. A network change pauses active
 * tasks when offline or on mobile data and resumes system-paused tasks on Wi-Fi; stat and APK
 * reports run on short-lived background threads.
 */
package com.tencent.mtt.miniqb.download.business;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.tbscommonbasemodule.tencent.common.http.Apn;
import com.tbscommonbasemodule.tencent.common.http.HttpFactory;
import com.tbscommonbasemodule.tencent.common.http.HttpRequest;
import com.tbscommonbasemodule.tencent.common.http.HttpRequester;
import com.tbscommonbasemodule.tencent.common.utils.ByteUtils;
import com.tbscommonbasemodule.tencent.common.utils.Md5Utils;
import com.tbscommonbasemodule.tencent.common.utils.SignatureUtils;
import com.tbscommonbasemodule.tencent.task.core.base.Task;
import com.tbscommonbasemodule.tencent.task.core.base.TaskObserver;
import com.tencent.mtt.miniqb.base.AppSettings;
import com.tencent.mtt.miniqb.base.AppState;
import com.tencent.mtt.miniqb.base.MiniQbController;
import com.tencent.mtt.miniqb.base.ui.DownloadNotifier;
import com.tencent.mtt.miniqb.basemodule.MTT.ApkInfoReportReq;
import com.tencent.mtt.miniqb.basemodule.MTT.DistReqHeader;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;
import com.tencent.mtt.miniqb.basemodule.stat.StatManager;
import com.tencent.mtt.miniqb.basemodule.ui.UiHelper;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.DownloadDialog;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.basemodule.utils.PackageUtils;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;
import com.tencent.mtt.miniqb.download.business.upgrade.DownloadLauncher;
import com.tencent.mtt.miniqb.download.business.upgrade.DownloadListener2;
import com.tencent.mtt.miniqb.download.business.upgrade.DownloadManager2;
import com.tencent.mtt.miniqb.download.business.upgrade.DownloadParams;
import com.tencent.mtt.miniqb.download.engine.core.common.utils.ApkFileUtils;
import com.tencent.mtt.miniqb.download.engine.core.common.utils.DownloadFileUtils;
import com.tencent.mtt.miniqb.download.engine.core.common.utils.TaskValuesConverter;
import com.tencent.mtt.miniqb.download.engine.core.task.impl.model.DownloadEventDispatcher;
import com.tencent.mtt.miniqb.download.engine.core.task.impl.model.DownloadTask;
import com.tencent.mtt.miniqb.download.engine.manager.DownloadEngine;
import com.tencent.mtt.miniqb.download.engine.manager.DownloadTaskStore;
import com.tencent.mtt.miniqb.download.engine.manager.db.DownloadDbHelper;
import com.tencent.mtt.miniqb.log.DebugLog;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Receives connectivity broadcasts and engine task events; callers reach the one shared instance
 * through getInstance.
 */
public class DownloadManager extends BroadcastReceiver implements TaskObserver {
    static DownloadManager instance = null;
    /**
     * Result codes of pauseDownloadingTasks: PAUSED (2) means nothing was paused, DOWNLOADING (1)
     * that at least one non-waiting task was paused, MIXED (3) that only waiting tasks were.
     * onTaskProgress also compares store states against DOWNLOADING and PAUSED.
     */
    static int STATE_DOWNLOADING = 1;
    static int STATE_PAUSED = 2;
    static int STATE_MIXED = 3;
    /**
     * Notified when a task is added and when a network change pauses tasks; starts as the
     * DownloadNotifier singleton and can be replaced, or set to null, through setNotifier.
     */
    private DownloadNotifier callback = DownloadNotifier.getInstance();
    /**
     * Held by each connectivity thread started in onReceive, so two quick network changes are
     * handled one after the other and never interleave pausing with resuming.
     */
    private final Object networkLock = new Object();
    /**
     * Held for the whole of reportDownloadStat, so reports from the completion and failure threads
     * build and upload one map at a time.
     */
    private final Object reportLock = new Object();
    int STATUS_UNSET = -1;
    int STATUS_FAILED = -2;
    int STATUS_ABORTED = -3;
    int STATUS_CANCELLED = -4;
    int STATUS_DONE = 1;
    private DownloadListener2 updateCallback = null;
    /**
     * Set by every showUpdateDialog call and read when a dialog button starts a download without a
     * launcher, so the params of the most recently shown dialog are the ones used.
     */
    private DownloadParams actionCallback = null;

    /**
     * Runs init, so the first getInstance call registers the listeners and receivers and starts
     * the engine.
     */
    private DownloadManager() {
        init();
    }

    /**
     * The class lock makes concurrent first calls create only one instance, and the constructor's
     * init runs while that lock is held.
     */
    public synchronized static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Lets callers check for the instance without creating it, which would trigger init's
     * registrations.
     */
    public synchronized static boolean isInstanceCreated() {
        return (instance != null);
    }

    /**
     * Filters the store's list in place through its iterator, keeping tasks whose Wi-Fi-only
     * setting equals wifiOnly; a null list from the store is returned as null. Example: task A
     * (Wi-Fi only) and task B (any network) with wifiOnly false leave only B.
     */
    public static List<DownloadTask> getTasksByWifiOnly(boolean wifiOnly) {
        List<DownloadTask> retList = DownloadTaskStore.getAllTasks();

        if (retList != null) {
            Iterator iter = retList.iterator();
            while (iter.hasNext()) {
                DownloadTask task = (DownloadTask) iter.next();
                if (task.isWifiOnly() != wifiOnly) {
                    iter.remove();
                }
            }
        }

        return retList;
    }

    /**
     * Passes a null second button text, so the first hint assignment is skipped and only the page
     * title can set the hint.
     */
    public DownloadDialog showUpdateDialog(Context context, String title,
                                           String text, String button1Text, Drawable icon, boolean isHighlight,
                                           boolean forceUpdate, final String startKey, final String successKey,
                                           final String clickKey, final Bundle extras,
                                           final DownloadLauncher launcher,
                                           final DownloadParams params, boolean silentInstall) {
        return showUpdateDialog(context, title, text, button1Text, icon, isHighlight, forceUpdate, startKey, successKey, clickKey, extras, launcher, params, silentInstall, null);
    }

    /**
     * Builds, shows and returns the upgrade dialog, or returns null when context is null. With an
     * icon the title is left-aligned; the content is centered unless there is both an icon and a
     * title. Confirm runs startInstallOrDownload; cancel only dismisses. Both record a user-action
     * stat when extras are given. With silentInstall the same action is posted to run without a
     * click, and new Handler() then needs the calling thread to have a Looper.
     */
    public DownloadDialog showUpdateDialog(Context context, String title,
                                           String text, String button1Text, Drawable icon, boolean isHighlight,
                                           boolean forceUpdate, final String startKey, final String successKey,
                                           final String clickKey, final Bundle extras,
                                           final DownloadLauncher launcher,
                                           final DownloadParams params, boolean silentInstall, String button2Text) {

        if (context == null)
            return null;

        final DownloadDialog dialog = new DownloadDialog(context, ResourceLoader.getDialogTheme());
        // Stored in a shared field rather than captured by the listeners, so a dialog shown later
        // replaces these params before this dialog's button is clicked.
        actionCallback = params;

        // An empty or null button2Text leaves the hint unset here; the page title may still set it
        // below.
        if (!TextUtils.isEmpty(button2Text)) {
            dialog.setHintText(button2Text);
        }

        dialog.setExtras(extras);

        // title
        if (icon == null) {
            dialog.setTitle(title, Gravity.CENTER);
        } else {
            dialog.setTitle(title, Gravity.LEFT);
        }

        if (icon != null) {
            dialog.setIcon(icon);
        }

        if (!TextUtils.isEmpty(text)) {
            if (icon == null || TextUtils.isEmpty(title)) {
                dialog.setContent(text, Gravity.CENTER);
            } else {
                dialog.setContent(text, Gravity.LEFT);
            }
        }

        if (forceUpdate) {
            dialog.setForceUpdate(forceUpdate);
        }

        // Network check
        if (isHighlight) {
            if (Apn.isNetworkConnected()) {
                if (!Apn.isWifiMode()) {
                    dialog.setNetworkTip("当前处于移动数据网络");
                }
            }
        }

        // While DownloadManager2 is downloading and has not finished, the confirm button shows an
        // in-progress label instead of button1Text, so a dialog reopened mid-upgrade shows that
        // state.
        if (!TextUtils.isEmpty(button1Text)) {
            if (DownloadManager2.getInstance().isDownloading() && !DownloadManager2.getInstance().isDownloaded()) {
                dialog.setConfirmButtonText("升级中...");
            } else {
                dialog.setConfirmButtonText(button1Text);
            }
        }

        dialog.setConfirmClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DebugLog.log('m', 2000, "onclick update button", new Object[0]);
                startInstallOrDownload(startKey, successKey, clickKey, extras,
                        launcher, dialog);
                // Bundle.getString gives null when the function id key is absent, so the stat name
                // then ends in the text null.
                if (extras != null) {
                    String functionId = extras
                            .getString("param_key_functionid");
                    StatManager.getInstance().addUserAction(
                            "AWTQB116_" + functionId);
                }
            }
        });

        dialog.setCancelClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (extras != null) {
                    String functionId = extras
                            .getString("param_key_functionid");
                    StatManager.getInstance().addUserAction(
                            "AWTQB117_" + functionId);
                }
            }
        });

        // A null midPageView throws here; the exception is swallowed and any hint already set from
        // button2Text stays.
        try {
            dialog.setHintText(MiniQbController.midPageView.getCurrentTitle());
        } catch (NullPointerException e) {

        }

        if (extras != null) {
            String functionId = extras
                    .getString("param_key_functionid");
            StatManager.getInstance().addUserAction(
                    "AWTQB135_" + functionId);
        }

        dialog.show();

        // Posted rather than run inline, so the action runs only after show has returned and the
        // dialog is on screen.
        if (silentInstall) {
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    startInstallOrDownload(startKey, successKey, clickKey, extras,
                            launcher, dialog);
                }
            });
        }
        return dialog;
    }

    /**
     * Picks one of three outcomes. If the hard-coded package is present and AppState says no
     * upgrade is needed, the dialog closes and the main app starts. Otherwise, if DownloadManager2
     * already holds a finished download, the dialog closes and installation starts. It goes
     * through the launcher when one is given, else through startDownload with the shared
     * actionCallback. Otherwise the download starts in the same two ways.
     */
    private void startInstallOrDownload(final String startKey,
                                        final String successKey, final String clickKey,
                                        final Bundle extras, final DownloadLauncher launcher,
                                        final DownloadDialog dialog) {

        if (!TextUtils.isEmpty(clickKey)) {
            StatManager.getInstance().addUserAction(clickKey);
        }
        // A null result is treated as the package being absent, which sends control to the install
        // or download branches.
        final PackageInfo qb = PackageUtils.getPackageInfo(
                "com.tencent.mtt",
                MiniQbController.appContext, 0);
        DebugLog.log('m', 2000, "qb is existed: " + qb, new Object[0]);

        // An upgrade flag from AppState sends control down the install or download path even when
        // the package is present.
        if (qb != null && !AppState.getInstance().isUpgradeRequired()) {
            dialog.dismiss();
            MiniQbController.getInstance().startMainApp(
                    MiniQbController.appContext);
        } else if (DownloadManager2.getInstance().isDownloaded()) {
            dialog.dismiss();
            if (extras != null) {
                String functionId = extras
                        .getString("param_key_functionid");
                StatManager.getInstance().addUserAction(
                        "AWTQB119_" + functionId);
            }
            // The package exists, start installing
            try {
                // Any NullPointerException from the calls below is caught and only logged, so a
                // failure leaves the dialog already dismissed with nothing shown to the user.
                DebugLog.log('m', 2000,
                        "slient package exist and call install", new Object[0]);

                if (launcher != null) {
                    DownloadManager2.getInstance().installWithLauncher(MiniQbController.appContext, startKey,
                            successKey, launcher, extras);
                } else {
                    DownloadManager2.getInstance().startDownload(MiniQbController.appContext, startKey,
                            successKey, actionCallback, extras);
                }

            } catch (NullPointerException e) {
                if (e.getStackTrace() != null) {
                    DebugLog.logError(e.getStackTrace().toString());
                }
            }
        } else {
            // The dialog is not dismissed on this path and stays open while DownloadManager2
            // downloads.
            if (extras != null) {
                String functionId = extras
                        .getString("param_key_functionid");
                StatManager.getInstance().addUserAction(
                        "AWTQB120_" + functionId);
            }
            // Package does not exists, download first
            try {
                DebugLog
                        .log('m', 2000,
                                "slient package does not exist and call download",
                                new Object[0]);

                if (launcher != null) {
                    DownloadManager2.getInstance().downloadWithLauncher(MiniQbController.appContext, startKey,
                            successKey, null, null, launcher, extras);
                } else {
                    DownloadManager2.getInstance().startDownload(MiniQbController.appContext, startKey,
                            successKey, null, null, actionCallback, extras);
                }
            } catch (NullPointerException e) {
                if (e.getStackTrace() != null) {
                    DebugLog.logError(e.getStackTrace().toString());
                }
            }
        }
    }

    /**
     * Adds a task that has no id yet (-1) and returns it; a null task, or one that already has an
     * id, gives null. When isDuplicateTask finds a stored task with the same URL, it writes that
     * task's id into this object, which is then returned without being stored again. A new task
     * gets the current time as its creation time unless resumeDownloading is true, which leaves
     * its creation time untouched.
     */
    public DownloadTask prepareAndAdd(DownloadTask task, boolean resumeDownloading) {
        if (task == null) {
            return null;
        }

        if (task.getTaskId() != -1) {
            return null;
        }

        // A duplicate task is handed back without being added again
        if (!isDuplicateTask(task)) {
            if (!resumeDownloading) {
                task.setCreateTime(System.currentTimeMillis(), false);
            }

            DownloadTaskStore.addTask(task);
        }

        return task;
    }

    /**
     * Entry point for a new download. A null request, or one whose url and backupUrl are both
     * empty, gets a toast and a null result. Otherwise the task is built through buildTask, its
     * icon is attached, and the notifier and the request's own callback are told.
     */
    public DownloadTask startDownload(DownloadInfo param) {
        DownloadTask task = null;

        if (param == null
                || (TextUtils.isEmpty(param.url) && TextUtils.isEmpty(param.backupUrl))) {
            UiHelper.showToast("下载地址为空", Toast.LENGTH_SHORT);
            return task;
        }

        task = buildTask(param);
        // The icon URL is set and fetched only when a task came back; IconCache gets the task's
        // final file name and folder.
        if (task != null && !TextUtils.isEmpty(param.iconUrl)) {
            task.setIconUrl(param.iconUrl);
            IconCache.loadIcon(task.getIconUrl(), task.getFileName(), task.getFileFolderPath());
        }
        // onTaskAdded and onTaskBuilt are called even when task is null.
        if (callback != null) {
            callback.onTaskAdded();
        }

        if (param.taskCallback != null) {
            param.taskCallback.onTaskBuilt(task);
        }

        return task;
    }

    /**
     * Resumes a stored task and returns it; unknown ids return null. The mobile-data toast is
     * shown only for tasks allowed on any network, never for Wi-Fi-only ones.
     */
    public DownloadTask resumeTask(int taskId) {
        DownloadTask task = DownloadTaskStore.getTask(taskId);
        if (task != null) {
            task.performAction(DownloadTask.ACTION_RESUME);

            if (!task.isWifiOnly()) {
                if (Apn.isMobileNetwork()) {
                    UiHelper.showToast("正在使用移动数据网络流量进行下载", Toast.LENGTH_LONG);
                }
            }
        }

        return task;
    }

    /**
     * Restarts a task with ACTION_START after clearing its paused-by-system mark. An id of -1 or
     * an unknown id does nothing. Only paused, failed or interrupted tasks are started; any other
     * status just has the mark cleared.
     */
    public void retryTask(int taskId) {
        DownloadTask task = null;

        if (taskId == -1) {
            return;
        }

        task = DownloadTaskStore.getTask(taskId);
        if (task == null) {
            return;
        }

        task.setPausedBySystem(false, false);

        if (task.getStatus() == DownloadTask.STATUS_PAUSED
                || task.getStatus() == DownloadTask.STATUS_FAILED
                || task.getStatus() == DownloadTask.STATUS_INTERRUPTED) {
            task.performAction(DownloadTask.ACTION_START);

            if (!task.isWifiOnly()) {
                if (Apn.isMobileNetwork()) {
                    UiHelper.showToast("正在使用移动数据网络流量进行下载", Toast.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * Returns the task that was asked to pause, or null when the id is unknown.
     */
    public DownloadTask pauseTask(int taskId) {
        DownloadTask task = DownloadTaskStore.getTask(taskId);
        if (task != null) {
            task.performAction(DownloadTask.ACTION_PAUSE);
        }

        return task;
    }

    /**
     * With isDelete the task gets ACTION_DELETE and its file is then removed from its folder;
     * without it the task gets ACTION_CANCEL and the file stays. Unknown ids are ignored.
     */
    public void cancelTask(int taskId, boolean isDelete) {
        DownloadTask task = DownloadTaskStore.getTask(taskId);

        if (task != null) {
            if (isDelete) {
                task.performAction(DownloadTask.ACTION_DELETE);
            } else {
                task.performAction(DownloadTask.ACTION_CANCEL);
            }

            if (isDelete) {
                // Folder and name are read after the action has run, so they are whatever the task
                // holds at that point.
                String filePath = task.getFileFolderPath();
                DownloadFileUtils.deleteFile(task.getFileName(), filePath);
            }
        }
    }

    /**
     * Marks the task installed only if three tests pass: the archive's package is on the device,
     * the installed versionCode matches the archive's, and SignatureUtils.checkSignature does not
     * return 0. Archives with a versionCode of 0 or less skip the version test. Example: archive
     * 120 against installed 110 gives false. A null packageInfo leaves the task untouched.
     */
    void updateInstallState(PackageInfo packageInfo, Context context, DownloadTask task) {
        if (packageInfo != null) {
            task.setPackageName(packageInfo.packageName, false);
            int versionCode = packageInfo.versionCode;

            boolean installed = false;

            PackageManager pm = context.getPackageManager();
            PackageInfo pi = null;
            // getPackageInfo throws when the package is absent; the catch then leaves installed
            // false, which also keeps pi non-null whenever installed is true below.
            try {
                pi = pm.getPackageInfo(packageInfo.packageName, 0);
                installed = true;
            } catch (Exception e) {
            }

            if (installed && ((versionCode > 0) && (versionCode != pi.versionCode))) {
                installed = false;
            }

            if (installed && SignatureUtils.checkSignature(packageInfo, context) == 0) {
                installed = false;
            }

            task.setInstalled(installed, true);
        }
    }

    /**
     * Returns true and copies the stored task's id onto task when a stored task has the same URL,
     * preferring a running one over any other. Force-new tasks, empty URLs and any exception from
     * the store count as not duplicate.
     */
    boolean isDuplicateTask(DownloadTask task) {
        // Starts true so that both branches that find a match return true without setting it
        // again.
        boolean exist = true;

        if (task.isForceNewTask()) {
            return false;
        }

        // Does the url already exist in the download db?
        String url = task.getUrl();
        try {
            if (TextUtils.isEmpty(url)) {
                exist = false;
                return exist;
            }

            DownloadTask taskExisting = DownloadTaskStore.findRunningTaskByUrl(url);
            if (taskExisting != null) {
                task.setTaskId(taskExisting.getTaskId());
            } else {
                taskExisting = DownloadTaskStore.findTaskByUrl(url);
                if (taskExisting != null) {
                    task.setTaskId(taskExisting.getTaskId());
                } else {
                    exist = false;
                }
            }
        } catch (Exception e) {
            exist = false;
        }

        return exist;
    }

    /**
     * Builds an unsaved task with id -1 from the request's URL, name, folder, size, description
     * and MIME type, then copies its optional fields; string extras are copied only when
     * non-empty. Returns null for a null request.
     */
    DownloadTask createTask(DownloadInfo param) {
        if (param == null) {
            return null;
        }
        DownloadTask newTask = new DownloadTask(MiniQbController.appContext,
                -1, param.url, param.fileName, param.fileFolderPath, 0L,
                param.fileSize, true, param.description, param.mimeType, false);
        newTask.isNewTask = true;

        if (!TextUtils.isEmpty(param.packageName)) {
            newTask.setPackageName(param.packageName, false);
        }
        newTask.setTaskType(param.taskType);
        newTask.setReferer(param.referer, false);
        newTask.setSource(param.source, false);
        newTask.setSilentDownload(param.silentDownload, false);
        newTask.setFlags(param.flags);
        newTask.setPostData(param.postData);
        newTask.setCookie(param.cookie);
        if (!TextUtils.isEmpty(param.iconUrl)) {
            newTask.setIconUrl(param.iconUrl);
        }
        if (!TextUtils.isEmpty(param.extraInfo)) {
            newTask.setExtraInfo(param.extraInfo, false);
        }
        if (!TextUtils.isEmpty(param.statInfo)) {
            newTask.setStatInfo(param.statInfo, false);
        }
        if (!TextUtils.isEmpty(param.appInfo)) {
            newTask.setAppInfo(param.appInfo, false);
        }

        return newTask;
    }

    /**
     * Builds the task for a request. A stored task with the same URL is cancelled and its file
     * deleted when it is unfinished or forceRedownload is set. A finished one is kept, and the
     * later duplicate check can then hand back its id. The page referrer, version name, expected
     * package name and target file name are applied after createTask, so they replace the values
     * set there. After that the name is made unique and the task is added.
     */
    DownloadTask buildTask(DownloadInfo param) {
        DownloadTask task = createTask(param);

        DownloadTask existingTask = DownloadTaskStore.findTaskByUrl(param.url);
        if (existingTask != null
                && (!existingTask.isCompleted() || param.forceRedownload)) {
            cancelTask(existingTask.getTaskId(), true);
        }
        String referrer = param.pageReferer;
        // A non-empty pageReferer replaces the referer set by createTask; an empty one keeps it.
        if (!TextUtils.isEmpty(referrer)) {
            task.setReferer(referrer, true);
        }

        task.setVersionName(param.versionName, false);
        task.setPackageName(param.expectedPackageName, false);
        task.setFileName(param.targetFileName, false);
        return buildTask(task);
    }

    /**
     * Gives the task a file name not yet used in its folder, then adds it. For a task that already
     * has an id, the new name goes through setFileName with true, but prepareAndAdd then returns
     * null because it only adds tasks with id -1.
     */
    public DownloadTask buildTask(DownloadTask task) {
        String uniqueName = FileUtils.getUniqueFileName(task.getFileFolderPath(), task.getFileName());

        if (task.getTaskId() != -1) {
            task.setFileName(uniqueName, true);
        } else {
            task.setFileName(uniqueName, false);
        }
        return prepareAndAdd(task, false);
    }

    /**
     * Builds and uploads one stat map for the task unless reporting is disabled for it.
     * download_final_flag is 0 for failed, 1 for completed and 2 for any other status.
     * real_use_url falls back to the task URL when empty. For APK tasks the package name comes
     * from the downloaded archive when it can be parsed, otherwise from the task.
     */
    void reportDownloadStat(DownloadTask task, int status, boolean success, boolean backup, boolean isActiveTriggered) {
        if (task.isStatReportDisabled()) {
            return;
        }

        synchronized (reportLock) {
            HashMap<String, String> map = new HashMap<String, String>();

            if (task.getStatus() == DownloadTask.STATUS_FAILED) {
                // final download
                map.put("download_final_flag", "0");
            } else if (task.getStatus() == DownloadTask.STATUS_COMPLETED) {
                // final download
                map.put("download_final_flag", "1");
            } else {
                // in-processing
                map.put("download_final_flag", "2");
            }

            // url
            map.put("download_url", task.getUrl());

            int apn = Apn.getApnType();
            map.put("apn_type", Integer.toString(apn));

            if (task.isApkTask()) {
                String outputFileName = task.getFileFolderPath() + File.separator
                        + task.getFileName();
                PackageManager pm = MiniQbController.appContext
                        .getPackageManager();
                PackageInfo info = pm.getPackageArchiveInfo(outputFileName,
                        PackageManager.GET_ACTIVITIES);
                if (info != null) {
                    map.put("package_name", info.packageName);
                } else {
                    map.put("package_name", task.getPackageName());
                }
            } else {
                map.put("package_name", task.getPackageName());
            }

            // Real use URL
            String realUseUrl = TextUtils.isEmpty(task.getRealUseUrl()) ? task.getUrl() : task
                    .getRealUseUrl();
            map.put("real_use_url", realUseUrl);

            // channel
            map.put("channel_type", task.getChannelType() + "");

            // file name
            map.put("file_name", task.getFileName());

            // url refer
            map.put("refer", task.getReferer());

            // extension
            map.put("ext", FileUtils.getFileExtension(task.getFileName()));

            // The archive is parsed a second time; when it is readable, package_name is written
            // again with the same value.
            if (task.isApkTask()) {
                String fileName = task.getFileFolderPath() + File.separator
                        + task.getFileName();
                PackageManager pm = MiniQbController.appContext
                        .getPackageManager();
                PackageInfo info = pm.getPackageArchiveInfo(fileName,
                        PackageManager.GET_ACTIVITIES);

                if (info != null) {
                    map.put("package_name", info.packageName);
                } else {
                    map.put("package name", "");
                }
            }

            StatManager.getInstance().uploadEvent("MTT_UPLOAD_DOWNLOAD_MINIQB", map);
        }
    }

    /**
     * null is accepted; every use of callback checks for it.
     */
    public void setNotifier(DownloadNotifier notifier) {
        callback = notifier;
    }

    /**
     * Events needing no extra handling go straight to the hub's dispatcher.
     */
    @Override
    public void onTaskCreated(Task event) {
        DownloadObserverHub.getInstance().getDispatcher().onTaskCreated(event);
    }

    @Override
    public void onTaskStarted(Task event) {
        DownloadObserverHub.getInstance().getDispatcher().onTaskStarted(event);
    }

    @Override
    public void onTaskProgress(Task event) {
        // Progress is forwarded only when the store reports state 1 or 2, matching
        // STATE_DOWNLOADING or STATE_PAUSED; any other state drops the event.
        int status = DownloadTaskStore.getTaskState(((DownloadTask) event).getTaskId());
        if (status == STATE_PAUSED || status == STATE_DOWNLOADING) {
            DownloadObserverHub.getInstance().getDispatcher().onTaskProgress(event);
        }
    }

    /**
     * Handles a finished download in order. It records a user stat, writes an optional history
     * row, starts a stat report thread and starts the APK info report. It then reads the package
     * name from the archive, opens the APK and asks for a media scan. Forwarding to listeners
     * comes last, so they see the package name already set whenever the archive could be read.
     */
    @Override
    public void onTaskCompleted(Task event) {
        StatManager.getInstance().addUserAction("AWTQB09");

        final DownloadTask task = (DownloadTask) event;
        // With history saving on, the task is converted to column values and inserted into the
        // download table; "id" is removed so the row does not carry the task's id.
        if (AppSettings.getInstance(MiniQbController.appContext).isSaveDownloadHistory()) {
            ContentValues values = TaskValuesConverter
                    .toContentValues(task);
            values.remove("id");

            DownloadDbHelper.getInstance().insert("download", values);
        }

        // Runs on its own thread because reportDownloadStat parses the APK and may wait on
        // reportLock.
        Thread th = new Thread() {
            public void run() {
                reportDownloadStat(task, task.getErrorCode(), true, false, false);
            }
        };
        th.start();

        if (ApkFileUtils.isApk(task.getFileName())) {
            reportApkInfo(task);

            // Reads the archive on this thread so the package name is set before listeners are
            // called. A missing or unreadable archive leaves the task's name as it was, and a
            // placeholder is stored when the archive has no package name.
            ArrayList<String> params = new ArrayList<String>();
            try {
                String fullFileName = task.getFileFolderPath() + "/"
                        + task.getFileName();
                if (!TextUtils.isEmpty(fullFileName)) {
                    PackageManager pm = MiniQbController.appContext
                            .getPackageManager();
                    PackageInfo info = pm.getPackageArchiveInfo(fullFileName,
                            PackageManager.GET_ACTIVITIES);
                    if (info != null) {

                        String infoPackageName = TextUtils
                                .isEmpty(info.packageName) ? "nullPkgName"
                                : info.packageName;
                        String infoUrl = TextUtils.isEmpty(task.getUrl()) ? "nullUrl"
                                : task.getUrl();
                        params.add(infoPackageName);
                        params.add(infoUrl);
                        task.setPackageName(infoPackageName, false);
                    }
                }
            } catch (Exception e) {
            }
        }

        // 自动打开
        if (ApkFileUtils.isApk(task.getFileName())) {
            // Opened whenever the file name is an APK, whether or not the archive could be parsed
            // above.
            StatManager.getInstance().addUserAction("AWTQB10");
            ApkFileUtils.openFile(new File(task.getFileFolderPath() + File.separator
                    + task.getFileName()), MiniQbController.appContext);
        }

        Uri uri = Uri
                .parse("file://" + task.getFileFolderPath() + "/" + task.getFileName());
        MiniQbController.appContext
                .sendBroadcast(new Intent(
                        "android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));

        DownloadObserverHub.getInstance().getDispatcher().onTaskCompleted(event);
    }

    /**
     * On a new thread, parses the archive and stores its version name and install state on the
     * task, then caches a scaled icon of the installed app. When the file exists, it sends an
     * encrypted appdistribution reportApkInfo request with the package name, version code and MD5
     * of the file's last segment. Nothing is sent when the archive cannot be parsed.
     */
    public void reportApkInfo(final DownloadTask task) {
        Thread th = new Thread() {
            public void run() {
                String fullFileName = task.getFileFolderPath() + "/"
                        + task.getFileName();
                PackageInfo packageInfo = null;
                Drawable drawable = null;
                try {
                    PackageManager pm = MiniQbController.appContext
                            .getPackageManager();
                    // An Error from parsing is swallowed; packageInfo then stays null and every
                    // later step is skipped.
                    packageInfo = pm.getPackageArchiveInfo(fullFileName,
                            PackageManager.GET_ACTIVITIES);
                } catch (Error e) {
                }

                if (packageInfo != null) {
                    task.setVersionName(packageInfo.versionName, false);
                }
                updateInstallState(packageInfo, MiniQbController.appContext, task);

                Bitmap bm = null;
                if (packageInfo != null) {
                    try {
                        PackageManager pm = MiniQbController.appContext
                                .getPackageManager();
                        // getApplicationIcon looks the package up among installed apps, so an APK
                        // that is not installed throws, which is caught and leaves no icon. Only
                        // BitmapDrawable icons yield a bitmap to scale.
                        drawable = pm.getApplicationIcon(packageInfo.packageName);
                        if (drawable instanceof BitmapDrawable) {
                            bm = ((BitmapDrawable) drawable).getBitmap();
                        }
                    } catch (Exception | Error e) {
                    }

                    if (bm != null) {
                        IconCache.scaleIcon(bm, task.getFileName(), task.getFileFolderPath());
                    }
                }

                if (packageInfo != null) {
                    final File file = new File(fullFileName);
                    if (file.exists()) {
                        ApkReportConfig cfg = ApkReportConfig.getInstance();
                        // The segment size comes from ApkReportConfig, and the hash covers the
                        // last range bytes, read from offset length minus range. For a
                        // 5,000,000-byte file and a range of 1,024, the read starts at byte
                        // 4,998,976.
                        final int range = cfg.segmentSize;

                        // Md5 of the trailing segment of the apk file
                        DistReqHeader header = new DistReqHeader();
                        String segmentMd5 = ByteUtils.bytesToHexString(Md5Utils.getMD5(
                                FileUtils.readFileSegment(fullFileName, file
                                        .length() - range, range)));

                        ApkInfoReportReq req = new ApkInfoReportReq();
                        req.header = header;
                        req.packageName = packageInfo.packageName;
                        req.versionCode = packageInfo.versionCode;
                        req.segmentSize = range;
                        req.segmentMd5 = segmentMd5;

                        WUPRequest wup = new WUPRequest("appdistribution", "reportApkInfo");
                        wup.setEncodeName("UTF-8");
                        wup.put("req", req);
                        wup.setNeedEncrypt(true);
                        WUPTaskProxy.send(wup);
                    }
                }
            }
        };
        th.start();
    }

    /**
     * Only events whose status is STATUS_FAILED are reported and forwarded; any other status
     * passed here never reaches listeners.
     */
    @Override
    public void onTaskFailed(Task event) {
        if (event.taskStatus != DownloadTask.STATUS_FAILED) {
            return;
        }
        DownloadTask task = (DownloadTask) event;
        // A new DownloadTask built from the event goes to the background report, while listeners
        // receive the original event.
        reportFailureStat(new DownloadTask(task));
        DownloadObserverHub.getInstance().getDispatcher().onTaskFailed(event);
    }

    @Override
    public void onTaskExtEvent(Task event) {
        DownloadObserverHub.getInstance().getDispatcher().onTaskExtEvent(event);
    }

    /**
     * On a new thread, sends a HEAD probe with a 30-second timeout. The stat is reported with
     * success true only when the probe returns HTTP 200; an exception or Error leaves status 0, so
     * success is false. When no requester can be created nothing is reported. An OutOfMemoryError
     * from starting the thread is swallowed.
     */
    void reportFailureStat(final DownloadTask task) {
        try {
            new Thread() {
                public void run() {
                    int networkStatus = 0;

                    boolean success = false;
                    HttpRequester httpClient = HttpFactory.createRequester(1, 0);
                    if (httpClient != null) {
                        // Probe the network before reporting the stat
                        httpClient.setTimeout(30000);
                        HttpRequest request = HttpFactory.createRequest();
                        request.setUrl("http://netcheck.example");
                        request.setMethod(HttpRequest.METHOD_HEAD);
                        try {
                            networkStatus = httpClient.execute(request).getStatusCode();
                        } catch (Exception e) {
                        } catch (Error e) {
                        } finally {
                            // Closing in finally releases the requester whether the probe returned
                            // or threw.
                            httpClient.close();
                        }

                        if (networkStatus == HttpURLConnection.HTTP_OK) {
                            success = true;
                        } else {
                            success = false;
                        }

                        reportDownloadStat(task, task.getErrorCode(), success, false, false);
                    }
                }
            }.start();
        } catch (OutOfMemoryError e) {
        }
    }

    /**
     * Lazily created singleton owning one ObserverDispatcher. All listeners added through the hub
     * go under defaultUrlKey, so they get events for any task whose URL has no list of its own.
     */
    public static class DownloadObserverHub {
        static DownloadObserverHub instance = null;
        /**
         * Map key of the catch-all list, which every dispatch method falls back to.
         */
        final String defaultUrlKey = "defaule_url";

        public synchronized static DownloadObserverHub getInstance() {
            if (instance == null) {
                instance = new DownloadObserverHub();
            }

            return instance;
        }

        ObserverDispatcher dispatcher;

        DownloadObserverHub() {
            dispatcher = new ObserverDispatcher();
        }

        public void addListener(TaskObserver observer) {
            dispatcher.addListener(defaultUrlKey, observer);
        }

        public ObserverDispatcher getDispatcher() {
            return dispatcher;
        }

        public void removeListener(TaskObserver observer) {
            dispatcher.removeListener(observer);
        }

        /**
         * Holds synchronized listener lists keyed by URL. Each event goes to the list whose key
         * equals the task's URL, or to the default list when no key matches, never to both. Each
         * list is locked while it is changed or iterated.
         */
        public class ObserverDispatcher implements TaskObserver {
            ConcurrentHashMap<String, List<TaskObserver>> listenersByUrl = new ConcurrentHashMap<String, List<TaskObserver>>();

            /**
             * Removes the observer from every list by identity and drops a URL's entry once its
             * list becomes empty; removing through the ConcurrentHashMap entry-set iterator is
             * allowed.
             */
            public void removeListener(TaskObserver observer) {
                Iterator iter = listenersByUrl.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    List value = (List) entry.getValue();
                    synchronized (value) {
                        Iterator iterL = value.iterator();
                        while (iterL.hasNext()) {
                            TaskObserver item = (TaskObserver) iterL.next();
                            if (observer == item) {
                                iterL.remove();

                                if (value.isEmpty()) {
                                    iter.remove();
                                }
                            }
                        }
                    }
                }
            }

            /**
             * Adds the observer to the list for url, creating a synchronized list on first use;
             * the same observer is not added twice to one list. Locking the map stops two first
             * additions for one URL from each creating a list.
             */
            public void addListener(String url, TaskObserver observer) {
                synchronized (listenersByUrl) {
                    if (listenersByUrl.containsKey(url)) {
                        List<TaskObserver> value = listenersByUrl.get(url);
                        synchronized (value) {
                            if (!value.contains(observer)) {
                                value.add(observer);
                            }
                        }
                    } else {
                        List<TaskObserver> value = new ArrayList<TaskObserver>();
                        value = Collections.synchronizedList(value);
                        value.add(observer);
                        listenersByUrl.put(url, value);
                    }
                }
            }

            /**
             * Calls every listener in the list whose key equals the task URL and stops at that
             * match; a null URL matches no key. Only when nothing matched does the default list
             * get the event. The event methods below repeat this pattern with their own callback.
             */
            @Override
            public void onTaskCreated(Task event) {
                boolean dispatched = false;
                String url = ((DownloadTask) event).getUrl();
                Iterator iter = listenersByUrl.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    if (key.equals(url)) {
                        List<TaskObserver> value = (List<TaskObserver>) entry.getValue();
                        synchronized (value) {
                            Iterator iterL = value.iterator();
                            while (iterL.hasNext()) {
                                TaskObserver item = (TaskObserver) iterL.next();
                                item.onTaskCreated(event);
                            }
                        }
                        dispatched = true;
                        break;
                    }
                }

                if (!dispatched) {
                    List<TaskObserver> value = listenersByUrl
                            .get(defaultUrlKey);
                    if (value != null) {
                        synchronized (value) {
                            Iterator iterL = value.iterator();
                            while (iterL.hasNext()) {
                                TaskObserver item = (TaskObserver) iterL.next();
                                item.onTaskCreated(event);
                            }
                        }
                    }
                }
            }

            /**
             * Same URL-first, default-fallback dispatch as onTaskCreated, calling onTaskStarted.
             */
            @Override
            public void onTaskStarted(Task event) {
                boolean dispatched = false;
                String url = ((DownloadTask) event).getUrl();
                Iterator iter = listenersByUrl.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    if (key.equals(url)) {
                        List<TaskObserver> value = (List<TaskObserver>) entry.getValue();
                        synchronized (value) {
                            Iterator iterL = value.iterator();
                            while (iterL.hasNext()) {
                                TaskObserver item = (TaskObserver) iterL.next();
                                item.onTaskStarted(event);
                            }
                        }
                        dispatched = true;
                        break;
                    }
                }

                if (!dispatched) {
                    List<TaskObserver> value = listenersByUrl
                            .get(defaultUrlKey);
                    if (value != null) {
                        synchronized (value) {
                            Iterator iterL = value.iterator();
                            while (iterL.hasNext()) {
                                TaskObserver item = (TaskObserver) iterL.next();
                                item.onTaskStarted(event);
                            }
                        }
                    }
                }
            }

            /**
             * Same dispatch pattern, calling onTaskProgress; reached only for states that
             * DownloadManager.onTaskProgress lets through.
             */
            @Override
            public void onTaskProgress(Task event) {
                boolean dispatched = false;
                String url = ((DownloadTask) event).getUrl();
                Iterator iter = listenersByUrl.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    if (key.equals(url)) {
                        List<TaskObserver> value = (List<TaskObserver>) entry.getValue();
                        synchronized (value) {
                            Iterator iterL = value.iterator();
                            while (iterL.hasNext()) {
                                TaskObserver item = (TaskObserver) iterL.next();
                                item.onTaskProgress(event);
                            }
                        }
                        dispatched = true;
                        break;
                    }
                }

                if (!dispatched) {
                    List<TaskObserver> value = listenersByUrl
                            .get(defaultUrlKey);
                    if (value != null) {
                        synchronized (value) {
                            Iterator iterL = value.iterator();
                            while (iterL.hasNext()) {
                                TaskObserver item = (TaskObserver) iterL.next();
                                item.onTaskProgress(event);
                            }
                        }
                    }
                }

            }

            /**
             * Same dispatch pattern, calling onTaskCompleted after the manager's completion
             * handling has run.
             */
            @Override
            public void onTaskCompleted(Task event) {
                boolean dispatched = false;
                String url = ((DownloadTask) event).getUrl();
                Iterator iter = listenersByUrl.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    if (key.equals(url)) {
                        List<TaskObserver> value = (List<TaskObserver>) entry.getValue();
                        synchronized (value) {
                            Iterator iterL = value.iterator();
                            while (iterL.hasNext()) {
                                TaskObserver item = (TaskObserver) iterL.next();
                                item.onTaskCompleted(event);
                            }
                        }
                        dispatched = true;
                        break;
                    }
                }

                if (!dispatched) {
                    List<TaskObserver> value = listenersByUrl
                            .get(defaultUrlKey);
                    if (value != null) {
                        synchronized (value) {
                            Iterator iterL = value.iterator();
                            while (iterL.hasNext()) {
                                TaskObserver item = (TaskObserver) iterL.next();
                                item.onTaskCompleted(event);
                            }
                        }
                    }
                }

            }

            /**
             * Same dispatch pattern, calling onTaskFailed; reached only for STATUS_FAILED events.
             */
            @Override
            public void onTaskFailed(Task event) {
                boolean dispatched = false;
                String url = ((DownloadTask) event).getUrl();
                Iterator iter = listenersByUrl.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    if (key.equals(url)) {
                        List<TaskObserver> value = (List<TaskObserver>) entry.getValue();
                        synchronized (value) {
                            Iterator iterL = value.iterator();
                            while (iterL.hasNext()) {
                                TaskObserver item = (TaskObserver) iterL.next();
                                item.onTaskFailed(event);
                            }
                        }
                        dispatched = true;
                        break;
                    }
                }

                if (!dispatched) {
                    List<TaskObserver> value = listenersByUrl
                            .get(defaultUrlKey);
                    if (value != null) {
                        synchronized (value) {
                            Iterator iterL = value.iterator();
                            while (iterL.hasNext()) {
                                TaskObserver item = (TaskObserver) iterL.next();
                                item.onTaskFailed(event);
                            }
                        }
                    }
                }

            }

            /**
             * Same dispatch pattern, calling onTaskExtEvent.
             */
            @Override
            public void onTaskExtEvent(Task event) {
                boolean dispatched = false;
                String url = ((DownloadTask) event).getUrl();
                Iterator iter = listenersByUrl.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    if (key.equals(url)) {
                        List<TaskObserver> value = (List<TaskObserver>) entry.getValue();
                        synchronized (value) {
                            Iterator iterL = value.iterator();
                            while (iterL.hasNext()) {
                                TaskObserver item = (TaskObserver) iterL.next();
                                item.onTaskExtEvent(event);
                            }
                        }
                        dispatched = true;
                        break;
                    }
                }

                if (!dispatched) {
                    List<TaskObserver> value = listenersByUrl
                            .get(defaultUrlKey);
                    if (value != null) {
                        synchronized (value) {
                            Iterator iterL = value.iterator();
                            while (iterL.hasNext()) {
                                TaskObserver item = (TaskObserver) iterL.next();
                                item.onTaskExtEvent(event);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers this instance for engine events and for package-added and connectivity broadcasts
     * on the application context, then initializes the engine. Registration failures are swallowed
     * so the constructor still completes.
     */
    public synchronized void init() {
        DownloadEventDispatcher.getInstance().addListener(this);

        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a package: URI, so the filter needs this data scheme to
        // match them.
        packageFilter.addDataScheme("package");

        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        try {
            MiniQbController.appContext.registerReceiver(this, packageFilter);
            MiniQbController.appContext.registerReceiver(this, networkFilter);
        } catch (Throwable e) {

        }

        DownloadEngine.init(MiniQbController.appContext);
    }

    /**
     * Listeners added here go to the hub's default list and so get events for any task whose URL
     * has no list of its own.
     */
    public void addListener(TaskObserver listener) {
        DownloadObserverHub.getInstance().addListener(listener);
    }

    public void removeListener(TaskObserver listener) {
        DownloadObserverHub.getInstance().removeListener(listener);
    }

    /**
     * Acts only on connectivity changes; other intents, including package-added, do nothing. The
     * work runs on a new thread under networkLock. Offline or on mobile data, active tasks are
     * paused, and the toast and onTasksPaused follow only when something was paused. On Wi-Fi,
     * tasks paused by the system are resumed.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            try {
                new Thread() {
                    @Override
                    public void run() {

                        synchronized (networkLock) {
                            if (!Apn.isNetworkConnected()) {
                                int pauseResult = pauseDownloadingTasks();

                                // STATE_PAUSED means no task needed pausing, so the user is told
                                // only when pausing actually happened.
                                if (pauseResult != STATE_PAUSED) {
                                    UiHelper.showToast("当前网络不可用，已经帮您暂停下载中的任务", Toast.LENGTH_SHORT);
                                    if (callback != null) {
                                        callback.onTasksPaused();
                                    }
                                }
                            } else {
                                if (Apn.isMobileNetwork()) {
                                    int pauseResult = pauseDownloadingTasks();

                                    if (pauseResult != STATE_PAUSED) {
                                        UiHelper.showToast("当前处于移动数据网络，已帮您暂停下载", Toast.LENGTH_SHORT);
                                        if (callback != null) {
                                            callback.onTasksPaused();
                                        }
                                    }
                                } else {
                                    // Mobile data is checked before Wi-Fi, so a connection that is
                                    // neither changes nothing.
                                    if (Apn.isWifiMode()) {
                                        resumeSystemPausedTasks();
                                    }
                                }
                            }
                        }
                    }
                }.start();
            } catch (OutOfMemoryError oom) {
                // Failing to create the thread is swallowed, so that network change goes
                // unhandled.
                return;
            } catch (NoClassDefFoundError ncl) {

            }
        }
    }

    /**
     * Collects active tasks that are not paused or failed and lack flag bit 0x20, plus
     * force-download tasks excluded by those tests, then marks each paused by the system and
     * pauses it. Returns STATE_PAUSED when the first group is empty, STATE_DOWNLOADING when any of
     * its tasks was not waiting, otherwise STATE_MIXED. Example: a waiting task then a running one
     * give MIXED, then DOWNLOADING.
     */
    public int pauseDownloadingTasks() {
        List<DownloadTask> tasks = new ArrayList<DownloadTask>();
        List<DownloadTask> activeTasks = DownloadTaskStore.getActiveTasks();
        int pauseResult = STATE_PAUSED;
        if (activeTasks != null) {
            for (DownloadTask task : activeTasks) {

                if (task == null) {
                    continue;
                }

                // (flags & 0x20) != 32 is true exactly when bit 0x20 is clear, because 0x20 equals
                // 32.
                if (task.getStatus() != DownloadTask.STATUS_PAUSED
                        && task.getStatus() != DownloadTask.STATUS_FAILED
                        && (task.getFlags() & 0x20) != 32) {
                    tasks.add(task);

                    if (!task.isWaiting()) {
                        pauseResult = STATE_DOWNLOADING;
                    } else {
                        if (pauseResult != STATE_DOWNLOADING) {
                            pauseResult = STATE_MIXED;
                        }
                    }
                } else {
                    // Force-download tasks that are already paused or failed, or that carry bit
                    // 0x20, are still collected but do not change the result.
                    if (task.isForceDownload()) {
                        tasks.add(task);
                    }
                }
            }
        }

        // The mark is set before pausing so resumeSystemPausedTasks can later tell these tasks
        // from ones paused some other way.
        for (DownloadTask task : tasks) {
            task.setPausedBySystem(true, true);
            pauseTask(task.getTaskId());
        }

        return pauseResult;
    }

    /**
     * Returns true at the first downloading task that may use any network, or that is Wi-Fi-only
     * but force-download. Wi-Fi-only tasks without force-download are ignored, and an empty list
     * gives false.
     */
    public boolean hasActiveTasks() {
        List<DownloadTask> activeTasks = DownloadTaskStore.getDownloadingTasks();
        if (!activeTasks.isEmpty()) {
            for (DownloadTask task : activeTasks) {

                if (task.isWifiOnly()) {
                    if (task.isForceDownload()) {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * On Wi-Fi, restarts system-paused tasks that are allowed on any network, force-download or
     * auto-resuming. The mark is cleared first; retryTask then starts the task only if it is
     * paused, failed or interrupted.
     */
    void resumeSystemPausedTasks() {
        List<DownloadTask> tasks = DownloadTaskStore.getActiveTasks();

        if (tasks == null) {
            return;
        }

        for (DownloadTask task : tasks) {
            if (task == null) {
                continue;
            }

            if (!task.isWifiOnly() || task.isForceDownload() || task.isAutoResume()) {
                if (task.isPausedBySystem()) {
                    task.setPausedBySystem(false, true);
                    retryTask(task.getTaskId());
                }
            }
        }
    }

    /**
     * Delegates cleanup of the stored download data to DownloadDbHelper.
     */
    public void cleanupCache() {
        DownloadDbHelper.getInstance().cleanup();
    }

}
