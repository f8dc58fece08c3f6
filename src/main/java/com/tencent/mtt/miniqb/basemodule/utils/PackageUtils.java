/*
 * Looks up an installed package's info, turning a null argument or any lookup failure into null so
 * callers need only a null check.
 */
package com.tencent.mtt.miniqb.basemodule.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public class PackageUtils {
    /** The installed package's info, or null when it is not installed. */
    public static PackageInfo getPackageInfo(String packageName, Context context, int flags) {
        if (packageName == null || context == null) {
            return null;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed; the
            // catch below turns that, and any other failure, into null.
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (Exception e) {
            return null;
        }
    }
}
