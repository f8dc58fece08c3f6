/*
 * Stateless helpers that read the SDK level, screen size and status-bar facts from the platform on
 * every call; nothing is cached.
 */
package com.tencent.mtt.miniqb.basemodule.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Device facts: the platform's SDK level and the screen size in pixels.
 */
public class DeviceUtils {
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getScreenWidth(Context context) {
        // Read from the context's current display metrics, so the value follows orientation
        // changes.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Whether the window shows the status bar, that is, it is not full screen. */
    public static boolean hasStatusBar(Window window) {
        // Example: flags with FLAG_FULLSCREEN set give a non-zero mask, so the result is false.
        return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    /** The platform status bar's height in px. */
    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        // Looks up the platform dimension by name; an id of 0 means the platform has none, and the
        // height is then reported as 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }
}
