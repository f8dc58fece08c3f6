package com.tencent.mtt.miniqb.basemodule.utils;

import android.content.Context;
import android.os.Environment;

public class StorageUtils {
    public static boolean hasSdcard(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalFilesDir(null) != null;
    }
}
