/*
 * Picks the folder new downloads go to when a task names no folder.
 */
package com.tencent.mtt.miniqb.download.engine.core.storage.path;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageDirs {
    /** The download folder: the app's external Download folder, or its files folder without external storage. */
    public static File getDownloadDir(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "Download");
        }
        // The mkdirs result is ignored, so the folder may still be missing.
        dir.mkdirs();
        return dir;
    }
}
