/*
 * Deletes folder/fileName, returning false for an empty name or folder, or when File.delete fails.
 */
package com.tencent.mtt.miniqb.download.engine.core.common.utils;

import android.text.TextUtils;

import java.io.File;

public class DownloadFileUtils {
    public static boolean deleteFile(String fileName, String folder) {
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(folder)) {
            return false;
        }
        return new File(folder, fileName).delete();
    }
}
