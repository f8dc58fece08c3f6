// Stand-in for the outside base library's obfuscated JCE reader (com.tbscommonbasemodule.a.e): the
// short names the MTT structs call, on top of jce.JceInputStream (one codec).
package com.tbscommonbasemodule.a;

import com.tbscommonbasemodule.jce.JceInputStream;
import com.tbscommonbasemodule.jce.JceStruct;

public class e extends JceInputStream {

    public e(byte[] b) {
        super(b);
    }

    private e(JceInputStream src) {
        super(src);
    }

    /** The same stream seen as an a.e (shares bytes and position). */
    public static e of(JceInputStream in) {
        return in instanceof e ? (e) in : new e(in);
    }

    public String a(int tag, boolean isRequire) {
        return readString(tag, isRequire);
    }

    public byte a(byte n, int tag, boolean isRequire) {
        return read(n, tag, isRequire);
    }

    public boolean a(boolean b, int tag, boolean isRequire) {
        return read(b, tag, isRequire);
    }

    public short a(short n, int tag, boolean isRequire) {
        return read(n, tag, isRequire);
    }

    public int a(int n, int tag, boolean isRequire) {
        return read(n, tag, isRequire);
    }

    public long a(long n, int tag, boolean isRequire) {
        return read(n, tag, isRequire);
    }

    public byte[] a(byte[] tmpl, int tag, boolean isRequire) {
        return read(tmpl, tag, isRequire);
    }

    public g a(g tmpl, int tag, boolean isRequire) {
        return (g) read((JceStruct) tmpl, tag, isRequire);
    }

    public Object a(Object tmpl, int tag, boolean isRequire) {
        return read(tmpl, tag, isRequire);
    }
}
