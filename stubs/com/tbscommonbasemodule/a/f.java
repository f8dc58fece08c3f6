// Stand-in for the outside base library's obfuscated JCE writer (com.tbscommonbasemodule.a.f): the
// short names the MTT structs call, on top of jce.JceOutputStream (one codec).
package com.tbscommonbasemodule.a;

import com.tbscommonbasemodule.jce.JceOutputStream;

import java.util.Collection;

public class f extends JceOutputStream {

    public f() {
    }

    private f(JceOutputStream src) {
        super(src);
    }

    /** The same stream seen as an a.f (writes to the same buffer). */
    public static f of(JceOutputStream out) {
        return out instanceof f ? (f) out : new f(out);
    }

    public void a(String s, int tag) {
        write(s, tag);
    }

    public void a(boolean b, int tag) {
        write(b, tag);
    }

    public void a(short n, int tag) {
        write(n, tag);
    }

    public void a(int n, int tag) {
        write(n, tag);
    }

    public void a(long n, int tag) {
        write(n, tag);
    }

    public void a(byte[] b, int tag) {
        write(b, tag);
    }

    public void a(g s, int tag) {
        write(s, tag);
    }

    public void a(Collection<?> list, int tag) {
        write(list, tag);
    }

    public void b(byte n, int tag) {
        write(n, tag);
    }
}
