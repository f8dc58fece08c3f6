/*
 * Turns any string into a usable file name: forbidden and control characters become '_', dots and
 * spaces at either end are dropped, and a long name is cut to 128 characters while a short
 * extension is kept.
 */
package com.tencent.mtt.miniqb.basemodule.file;

import android.text.TextUtils;

/**
 * File names that the file system accepts.
 */
public class FileNameUtils {
    private static final int MAX_LENGTH = 128;

    /**
     * Replaces characters that are not allowed in file names with '_', trims dots and spaces at the
     * ends and keeps at most 128 characters, the extension kept. Empty input gives "download".
     */
    public static String sanitize(String fileName) {
        String name = fileName == null ? "" : fileName.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_");
        name = name.replaceAll("^[. ]+|[. ]+$", "");
        if (TextUtils.isEmpty(name)) {
            return "download";
        }
        if (name.length() > MAX_LENGTH) {
            int dot = name.lastIndexOf('.');
            // Only an extension of at most 10 characters, dot included, is kept; e.g. a
            // 150-character name ending in ".jpg" becomes its first 124 characters plus ".jpg",
            // which is 128.
            String ext = dot > 0 && name.length() - dot <= 10 ? name.substring(dot) : "";
            name = name.substring(0, MAX_LENGTH - ext.length()) + ext;
        }
        return name;
    }
}
