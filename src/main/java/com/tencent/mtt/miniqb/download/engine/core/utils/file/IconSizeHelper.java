/*
 * Turns a fixed dp edge into pixels at the screen's density and passes that same value as both q
 * arguments.
 */
package com.tencent.mtt.miniqb.download.engine.core.utils.file;

import android.content.Context;

import com.tbscommonbasemodule.tencent.common.utils.q;

public class IconSizeHelper {
    /** The task-icon size: 48 dp square. */
    public static q getIconSize(Context context) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: density 1.5 gives 72.5, so
        // 72 px.
        int px = (int) (48 * context.getResources().getDisplayMetrics().density + 0.5f);
        return new q(px, px);
    }
}
