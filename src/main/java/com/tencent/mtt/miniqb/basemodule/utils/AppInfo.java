/*
 * setVersion accepts a package name and a version and discards both, so calling it has no effect.
 */
package com.tencent.mtt.miniqb.basemodule.utils;

/**
 * Told the version codes of the packages the mini browser runs in; nothing here asks for them, so none are kept.
 */
public class AppInfo {
    public static void setVersion(String packageName, String version) {
    }
}
