// Stand-in for the outside base library's obfuscated JCE helper (com.tbscommonbasemodule.a.i):
// field equality used by the structs' equals.
package com.tbscommonbasemodule.a;

import java.util.Arrays;

public final class i {

    public static boolean a(int x, int y) {
        return x == y;
    }

    public static boolean a(long x, long y) {
        return x == y;
    }

    public static boolean a(Object x, Object y) {
        if (x instanceof byte[] && y instanceof byte[]) {
            return Arrays.equals((byte[]) x, (byte[]) y);
        }
        return x == null ? y == null : x.equals(y);
    }
}
