// Stand-in for the outside base library's StringUtils: the members this project calls.
package com.tbscommonbasemodule.tencent.common.utils;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
