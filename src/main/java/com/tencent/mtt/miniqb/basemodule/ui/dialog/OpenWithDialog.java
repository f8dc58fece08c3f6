/*
 * Builds a chooser dialog that lists every activity resolving the query intent, one tappable row
 * each. An optional download row and an optional "always open" checkbox follow the list, and a
 * single cancel button sits at the bottom. All decisions are reported to the OpenWithCallback
 * given at construction. The callback is asked about the file, download state and extra option
 * only while the constructor runs, so later changes show up only in the download row's text. That
 * text is updated by progressListener.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.download.business.upgrade.DownloadListener2;

import java.io.File;
import java.util.List;

/**
 * A chooser of the apps that can open a file (those resolving the query intent), with an
 * optional entry to download the full browser app and an optional "always open" choice.
 */
public class OpenWithDialog extends ButtonDialog {
    private final OpenWithCallback callback;
    private final Intent queryIntent;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CheckBox alwaysOpen;
    private TextView downloadEntry;

    public OpenWithDialog(Context context, OpenWithCallback callback, Intent queryIntent) {
        super(context, 1);
        this.callback = callback;
        this.queryIntent = queryIntent;
        File file = callback.getFile();
        // Without a file the title is just the prompt; with one, the file name is appended after a
        // colon.
        setMessage(file == null ? "选择打开方式" : "选择打开方式：" + file.getName());
        PackageManager pm = context.getPackageManager();
        // Flags 0 returns every matching activity in PackageManager's order, and each becomes one
        // row in that order.
        List<ResolveInfo> apps = pm.queryIntentActivities(queryIntent, 0);
        for (final ResolveInfo app : apps) {
            TextView row = row(context, String.valueOf(app.loadLabel(pm)));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox exists only when hasExtraOption was true, so a missing box
                    // counts as unticked.
                    boolean always = alwaysOpen != null && alwaysOpen.isChecked();
                    // A new Intent copied from the query intent is handed over, so the owner can
                    // set a component or flags without touching the one every row shares.
                    OpenWithDialog.this.callback.onAppSelected(new Intent(OpenWithDialog.this.queryIntent), app, always);
                    // The dialog is closed before onFinish is reported.
                    dismiss();
                    OpenWithDialog.this.callback.onFinish();
                }
            });
        }
        // An empty result still gets one disabled row, so the chooser is never blank.
        if (apps.isEmpty()) {
            row(context, "没有可以打开此文件的应用").setEnabled(false);
        }
        if (callback.isDownloadEnabled()) {
            // The label depends on whether a download is already running, so a chooser reopened
            // mid-download shows it as in progress.
            downloadEntry = row(context, callback.isDownloadStarted() ? "正在下载完整版浏览器..." : "下载完整版浏览器打开");
            downloadEntry.setTextColor(0xff4c9afa);
            downloadEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeated taps start only one download; once started, tapping the row does
                    // nothing.
                    if (!OpenWithDialog.this.callback.isDownloadStarted()) {
                        OpenWithDialog.this.callback.onDownloadRequested("openwith", progressListener);
                        // Set at once; later progress events from progressListener overwrite it.
                        downloadEntry.setText("正在下载完整版浏览器...");
                    }
                }
            });
        }
        // Added after the rows, so the checkbox sits below the app list and the download row.
        if (callback.hasExtraOption()) {
            alwaysOpen = new CheckBox(context);
            alwaysOpen.setText("始终使用此应用打开");
            body.addView(alwaysOpen);
        }
        addButton(0, "取消", 0xff333333, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel rather than dismiss, so the cancel listener runs and onCancel reaches the
                // owner; dismissal then follows as with any cancel.
                cancel();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                OpenWithDialog.this.callback.onCancel();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                OpenWithDialog.this.callback.onDialogDismissed();
            }
        });
    }

    /**
     * Appends a full-width row 48dp high to body and returns it, so the caller can attach a click
     * listener or disable it; rows appear in call order.
     */
    private TextView row(Context context, String label) {
        TextView row = new TextView(context);
        row.setText(label);
        row.setTextColor(0xff333333);
        row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        row.setGravity(Gravity.CENTER_VERTICAL);
        body.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        return row;
    }

    @Override
    public void show() {
        super.show();
        // Reported only after the dialog has been shown.
        callback.onShow();
    }

    /** Shows the download's state in the download entry. */
    private final DownloadListener2 progressListener = new DownloadListener2() {
        // Every update is posted to the main looper, so download events may arrive on any thread
        // and the text is still set on the UI thread, in posting order.
        private void show(final String text) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    downloadEntry.setText(text);
                }
            });
        }

        public void onDownloadSucess(boolean speedUp, String filePath, Bundle extras) {
            show("下载完成");
        }

        public void onDownloadProgress(boolean speedUp, int progress) {
            // For example, progress 42 shows the downloading label followed by " 42%".
            show("正在下载完整版浏览器 " + progress + "%");
        }

        public void onDownloadFailed(boolean speedUp, Bundle extras) {
            show("下载失败");
        }

        public void onDownloadStart(boolean speedUp) {
            show("正在下载完整版浏览器...");
        }

        public void onDownloadPause(boolean speedUp, int errorCode) {
            show("下载已暂停");
        }

        public void onDownloadResume(boolean speedUp, int progress) {
            // A resume shows the same text as a progress event at that percentage.
            show("正在下载完整版浏览器 " + progress + "%");
        }
    };
}
