/*
 * True only when the file module's FileUtils reports an sdcard and the app's external files folder
 * is also available.
 */
package com.tencent.mtt.miniqb.basemodule.utils;

import android.content.Context;
import com.tencent.mtt.miniqb.basemodule.file.FileUtils;

public class StorageUtils {
    public static boolean hasSdcard(Context context) {
        return FileUtils.hasSdcard() && context.getExternalFilesDir(null) != null;
    }
}
