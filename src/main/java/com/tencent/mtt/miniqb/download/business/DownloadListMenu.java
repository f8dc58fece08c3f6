/*
 * Dialog listing every download task with a status line and two buttons, one for the
 * state-dependent action and one for delete. While shown, it observes DownloadManager's task
 * events and coalesces them into one list rebuild at most every 300 ms on the main thread. show
 * registers the observer and onDismiss removes it, so show must be called before events can update
 * the list.
 */
package com.tencent.mtt.miniqb.download.business;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tbscommonbasemodule.tencent.task.core.base.Task;
import com.tbscommonbasemodule.tencent.task.core.base.TaskObserver;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;
import com.tencent.mtt.miniqb.download.engine.core.common.utils.ApkFileUtils;
import com.tencent.mtt.miniqb.download.engine.core.task.impl.model.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The download list: each task with its progress, pause/resume (retry when failed), open when done, and
 * delete. Refreshes on the manager's task events while shown.
 */
public class DownloadListMenu implements TaskObserver, DialogInterface.OnDismissListener {
    private final Context context;
    private final Dialog dialog;
    private final LinearLayout list;
    /**
     * Main-looper handler, so every rebuild touches views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * volatile because post() runs on whichever thread reports a task event, while the refresh
     * runnable clears the flag on the main thread.
     */
    private volatile boolean pending;
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            // Cleared before the rebuild, so an event arriving during it schedules another
            // refresh.
            pending = false;
            refresh();
        }
    };

    public DownloadListMenu(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.setTitle("下载管理");
        dialog.setOnDismissListener(this);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(ResourceLoader.getColor("x5_midpage_theme_common_color_c7"));
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        dialog.setContentView(scroll);
    }

    public void show() {
        // Registered before the first rebuild, so events in between still schedule a refresh.
        DownloadManager.getInstance().addListener(this);
        refresh();
        dialog.show();
    }

    @Override
    public void onDismiss(DialogInterface d) {
        // Stops further refreshes once the dialog is gone and resets pending, so a list shown
        // again can schedule new ones.
        DownloadManager.getInstance().removeListener(this);
        handler.removeCallbacks(refresh);
        pending = false;
    }

    static List<DownloadTask> tasks() {
        // Tasks that are not Wi-Fi-only come first, then Wi-Fi-only ones; rows follow this order.
        List<DownloadTask> tasks = new ArrayList<DownloadTask>(DownloadManager.getTasksByWifiOnly(false));
        tasks.addAll(DownloadManager.getTasksByWifiOnly(true));
        return tasks;
    }

    void refresh() {
        // Every refresh rebuilds all rows from the current task list.
        list.removeAllViews();
        List<DownloadTask> tasks = tasks();
        if (tasks.isEmpty()) {
            list.addView(text("暂无下载任务", "x5_midpage_theme_common_color_c2"));
        }
        for (DownloadTask task : tasks) {
            list.addView(row(task));
        }
    }

    private TextView text(String s, String color) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextColor(ResourceLoader.getColor(color));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceLoader.getDimension("x5_midpage_uifw_textsize_14"));
        return tv;
    }

    private View row(final DownloadTask task) {
        int pad = ResourceLoader.getDimensionPixelSize("x5_midpage_dl_file_listitem_right_margin");
        LinearLayout row = new LinearLayout(context);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        LinearLayout info = new LinearLayout(context);
        info.setOrientation(LinearLayout.VERTICAL);
        info.addView(text(task.getFileName(), "x5_midpage_theme_common_color_c1"));
        info.addView(text(statusText(task), "x5_midpage_theme_common_color_c2"));
        row.addView(info, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        final int id = task.getTaskId();
        final int status = task.getStatus();
        // The label follows task state: completed opens, running pauses, failed retries, and
        // anything else resumes.
        String action = task.isCompleted() ? "打开" : task.isRunning() ? "暂停"
                : status == DownloadTask.STATUS_FAILED ? "重试" : "继续";
        row.addView(button(action, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Actions are chosen in the same order as the label above.
                if (task.isCompleted()) {
                    open(task);
                } else if (task.isRunning()) {
                    DownloadManager.getInstance().pauseTask(id);
                } else if (status == DownloadTask.STATUS_FAILED) {
                    DownloadManager.getInstance().retryTask(id);
                } else {
                    DownloadManager.getInstance().resumeTask(id);
                }
                // Rebuilt immediately, so the row shows its new state without waiting for a task
                // event.
                refresh();
            }
        }));
        row.addView(button("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadManager.getInstance().cancelTask(id, true);
                // The list is rebuilt at once, so the deleted task's row disappears.
                refresh();
            }
        }));
        return row;
    }

    private Button button(String s, View.OnClickListener l) {
        Button b = new Button(context);
        b.setText(s);
        b.setOnClickListener(l);
        return b;
    }

    private String statusText(DownloadTask task) {
        String size = Formatter.formatFileSize(context, task.getDownloadedSize());
        // The total is appended only when known, for example "1.2 MB/5.0 MB"; otherwise only the
        // downloaded size is shown.
        if (task.getTotalSize() > 0) {
            size += "/" + Formatter.formatFileSize(context, task.getTotalSize());
        }
        switch (task.getStatus()) {
            case DownloadTask.STATUS_COMPLETED:
                return "已完成 " + size;
            case DownloadTask.STATUS_FAILED:
                return "下载失败";
            case DownloadTask.STATUS_PAUSED:
            case DownloadTask.STATUS_INTERRUPTED:
                return "已暂停 " + size;
            case DownloadTask.STATUS_WAITING:
                return "等待中";
            default:
                // Other states show a percentage when progress is 0 or more, for example "42% 1.2
                // MB/5.0 MB", and only the size when it is negative.
                return (task.getProgress() >= 0 ? task.getProgress() + "% " : "") + size;
        }
    }

    private void open(DownloadTask task) {
        File file = new File(task.getFileFolderPath(), task.getFileName());
        // Package files go through ApkFileUtils instead of a generic view intent.
        if (ApkFileUtils.isApk(task.getFileName())) {
            ApkFileUtils.openFile(file, context);
            return;
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mime != null ? mime : "*/*");
        // NEW_TASK allows starting from a context that is not an activity; read permission is
        // granted to the app that opens the file.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // When no app can handle the intent, the exception is caught and the tap does nothing.
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    private void post() {
        // At most one refresh is pending: a burst of progress events within 300 ms of the first
        // causes a single rebuild.
        if (!pending) {
            pending = true;
            handler.postDelayed(refresh, 300);
        }
    }

    @Override
    public void onTaskCreated(Task task) { post(); }

    @Override
    public void onTaskStarted(Task task) { post(); }

    @Override
    public void onTaskProgress(Task task) { post(); }

    @Override
    public void onTaskCompleted(Task task) { post(); }

    @Override
    public void onTaskFailed(Task task) { post(); }

    @Override
    public void onTaskExtEvent(Task task) { post(); }
}
