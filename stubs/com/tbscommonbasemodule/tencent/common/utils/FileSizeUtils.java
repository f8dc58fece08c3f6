// Stand-in for the base library's file size formatter (com.tbscommonbasemodule.tencent.common.utils.FileSizeUtils).
package com.tbscommonbasemodule.tencent.common.utils;

import java.util.Locale;

public class FileSizeUtils {
    /** 512 -> "512B", 1536 -> "1.5K", 3145728 -> "3.0M", 2^30 -> "1.0G". */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"K", "M", "G", "T"};
        double value = size;
        int i = -1;
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[i]);
    }
}
