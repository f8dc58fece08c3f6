// Stand-in for the outside base library's obfuscated JCE struct base (com.tbscommonbasemodule.a.g).
// It is a jce.JceStruct, so structs of both namings nest in each other through one codec.
package com.tbscommonbasemodule.a;

import com.tbscommonbasemodule.jce.JceInputStream;
import com.tbscommonbasemodule.jce.JceOutputStream;
import com.tbscommonbasemodule.jce.JceStruct;

public abstract class g extends JceStruct {

    public abstract void readFrom(e in);

    public abstract void writeTo(f out);

    @Override
    public final void readFrom(JceInputStream in) {
        readFrom(e.of(in));
    }

    @Override
    public final void writeTo(JceOutputStream out) {
        writeTo(f.of(out));
    }
}
