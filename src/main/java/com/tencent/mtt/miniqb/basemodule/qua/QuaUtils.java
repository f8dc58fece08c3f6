/*
 * Joins the version name and build time from MiniQbInfoUtils with the device SDK level and model
 * into one &-separated key=value string, built afresh on each call.
 */
package com.tencent.mtt.miniqb.basemodule.qua;

import android.os.Build;

import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;

/**
 * The product identification string (QUA) sent with feedback.
 */
public class QuaUtils {
    /** e.g. "MINIQB=1.9.2005&BUILD=20161207_130425&SDK=35&MODEL=Pixel". */
    public static String getQua() {
        return "MINIQB=" + MiniQbInfoUtils.getWholeMiniQbVersionName() + "&BUILD=" + MiniQbInfoUtils.getMiniQBBuildTime()
                + "&SDK=" + Build.VERSION.SDK_INT + "&MODEL=" + Build.MODEL;
    }
}
