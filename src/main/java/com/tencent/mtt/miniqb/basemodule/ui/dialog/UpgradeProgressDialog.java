/*
 * Dialog that shows a tip text above a horizontal progress bar and cannot be dismissed by the
 * user. Both progress updates and dismissal are routed to the main looper through one Handler, so
 * they run in the order they were requested.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A tip above a progress bar. updateProgress and dismiss may be called from any thread.
 */
public class UpgradeProgressDialog extends ButtonDialog {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ProgressBar progressBar;

    public UpgradeProgressDialog(Context context) {
        super(context, 0);
        // The horizontal style gives a determinate bar that setProgress fills.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // With a maximum of 100, the progress value is a percentage.
        progressBar.setMax(100);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(8));
        params.topMargin = dp(16);
        body.addView(progressBar, params);
        setDismissible(false);
    }

    public void setTipText(String text) {
        setMessage(text);
    }

    /** 0..100. */
    public void updateProgress(final int progress) {
        // Posted even when called on the main thread, so progress lands in order with updates and
        // dismissals posted earlier.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
            }
        });
    }

    @Override
    public void dismiss() {
        // On the main thread the dialog closes at once; from any other thread the close is posted
        // after any progress already queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.dismiss();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The qualified super call reaches ButtonDialog's dismiss from inside the
                    // Runnable.
                    UpgradeProgressDialog.super.dismiss();
                }
            });
        }
    }
}
