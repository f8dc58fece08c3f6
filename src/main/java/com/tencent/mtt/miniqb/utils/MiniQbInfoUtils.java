/*
 * Exposes fixed build constants and a settable user-agent string, and formats the version parts in
 * two ways.
 */
package com.tencent.mtt.miniqb.utils;

public class MiniQbInfoUtils {
    /**
     * Static and mutable, shared by all callers; null until setMiniQBUA is called.
     */
    public static String mUA = null;

    public static final String APP_RELEASE_TIME = "20161207_130425";
    public static final String APP_VERSION_UA = "01";
    public static final String APP_VERSION_REVISE = "09";
    public static final String APP_BUILD = "2005";

    public static String getMiniQBBuildTime(){
        return APP_RELEASE_TIME;
    }
    public static String getBuilderNo(){
        return APP_BUILD;
    }
    public static void setMiniQBUA(String ua) {
        mUA = ua;
    }

    public static String getMiniQBUA() {
        return mUA;
    }
    public static String getWholeMiniQbVersion() {
        // Plain concatenation of "01", "09" and the build number, followed by the release time in
        // parentheses, e.g. "01092005(...)".
        return APP_VERSION_UA + APP_VERSION_REVISE + APP_BUILD + "(" + APP_RELEASE_TIME + ")";
    }
    public static String getWholeMiniQbVersionName() {
        // Drops at most one leading zero from each part, so "01" and "09" give the name
        // "1.9.2005".
        String displayVersionUA = APP_VERSION_UA.startsWith("0") ? APP_VERSION_UA.substring(1) : APP_VERSION_UA;
        String displayVersionRevise = APP_VERSION_REVISE.startsWith("0") ? APP_VERSION_REVISE.substring(1) : APP_VERSION_REVISE;
        return displayVersionUA + "." + displayVersionRevise + "." + APP_BUILD;
    }
}
