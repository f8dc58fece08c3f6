/*
 * Installing is a single delegation to ApkFileUtils.openFile with the package file and the
 * context.
 */
package com.tencent.mtt.miniqb.download.engine.task.util.install;

import android.content.Context;

import com.tencent.mtt.miniqb.download.engine.core.common.utils.ApkFileUtils;

import java.io.File;

public class ApkInstaller {
    /** Opens the system installer for the package file. */
    public static void install(File apk, Context context) {
        ApkFileUtils.openFile(apk, context);
    }
}
