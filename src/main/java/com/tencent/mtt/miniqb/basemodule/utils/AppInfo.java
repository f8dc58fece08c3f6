package com.tencent.mtt.miniqb.basemodule.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Version codes of the packages the mini browser runs in, by package name.
 */
public class AppInfo {
    private static final Map<String, String> versions = new HashMap<String, String>();

    public static void setVersion(String packageName, String version) {
        versions.put(packageName, version);
    }
}
