// Stand-in for the outside base library's obfuscated size pair (com.tbscommonbasemodule.tencent.common.utils.q).
package com.tbscommonbasemodule.tencent.common.utils;

public class q {
    public int a;
    public int b;

    public q(int width, int height) {
        a = width;
        b = height;
    }
}
