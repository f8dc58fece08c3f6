package com.tencent.mtt.miniqb.basemodule.utils;

import android.content.Context;
import android.os.Build;

/**
 * Device facts: the platform's SDK level and the screen size in pixels.
 */
public class DeviceUtils {
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
