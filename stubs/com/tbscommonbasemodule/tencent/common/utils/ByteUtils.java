// Stand-in for the outside base library's byte helpers (com.tbscommonbasemodule.tencent.common.utils.ByteUtils).
package com.tbscommonbasemodule.tencent.common.utils;

public class ByteUtils {

    /** Lower-case hex, two digits a byte; null gives null. */
    public static String bytesToHexString(byte[] b) {
        if (b == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            sb.append(Character.forDigit((x >> 4) & 0xF, 16)).append(Character.forDigit(x & 0xF, 16));
        }
        return sb.toString();
    }

    public static String toHexString(byte[] b) {
        return bytesToHexString(b);
    }
}
