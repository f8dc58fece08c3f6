/*
 * Recognises package files by name and hands a package file to the system installer.
 */
package com.tencent.mtt.miniqb.download.engine.core.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ApkFileUtils {
    public static boolean isApk(String fileName) {
        // Case-insensitive suffix check: "QB.APK" is a package, null is not.
        return fileName != null && fileName.toLowerCase().endsWith(".apk");
    }

    /** Hands the package file to the system installer. */
    public static void openFile(File file, Context context) {
        // A null or missing file, or a null context, makes this a silent no-op.
        if (file == null || !file.exists() || context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK lets any Context start the installer; the read grant lets the installer open
        // the file.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // When no activity takes the intent, the exception is swallowed and nothing happens.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
