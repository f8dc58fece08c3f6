/*
 * Shows a toast using the resource context from ResourceLoader; it runs directly on the main
 * thread and is posted there from any other thread.
 */
package com.tencent.mtt.miniqb.basemodule.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;

/**
 * Short messages to the user. Safe to call from any thread: the toast is shown on the main
 * thread.
 */
public class UiHelper {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(final String text, final int duration) {
        final Context context = ResourceLoader.getContext();
        // Nothing is shown before ResourceLoader.loadResourceApk has stored a context, because
        // getContext returns null until then.
        if (context == null || text == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            mainHandler.post(show);
        }
    }
}
