// Stand-in for the outside base library's MD5 helper (com.tbscommonbasemodule.tencent.common.utils).
package com.tbscommonbasemodule.tencent.common.utils;

import java.security.MessageDigest;

public class Md5Utils {
    public static byte[] getMD5(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            return null;
        }
    }
}
