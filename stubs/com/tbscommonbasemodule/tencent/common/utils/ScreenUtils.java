// Stand-in for the base library's screen helper (com.tbscommonbasemodule.tencent.common.utils.ScreenUtils).
package com.tbscommonbasemodule.tencent.common.utils;

import android.content.Context;

public class ScreenUtils {
    /** Width of the display in pixels; 0 without a context. */
    public static int getScreenWidth(Context context) {
        return context == null ? 0 : context.getResources().getDisplayMetrics().widthPixels;
    }
}
