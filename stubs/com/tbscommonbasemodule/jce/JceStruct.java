// Stand-in for the outside base library's JCE struct base (com.tbscommonbasemodule.jce.JceStruct).
// The obfuscated base a.g extends it, so every wire struct belongs to one codec.
package com.tbscommonbasemodule.jce;

import java.io.Serializable;

public abstract class JceStruct implements Cloneable, Serializable {
    // Wire type codes: the low four bits of a field's head byte; the tag sits in the high four
    // bits, or in a following byte when it is 15 or more.
    public static final byte BYTE = 0;
    public static final byte SHORT = 1;
    public static final byte INT = 2;
    public static final byte LONG = 3;
    public static final byte FLOAT = 4;
    public static final byte DOUBLE = 5;
    public static final byte STRING1 = 6;
    public static final byte STRING4 = 7;
    public static final byte MAP = 8;
    public static final byte LIST = 9;
    public static final byte STRUCT_BEGIN = 10;
    public static final byte STRUCT_END = 11;
    public static final byte ZERO_TAG = 12;
    public static final byte SIMPLE_LIST = 13;

    public abstract void readFrom(JceInputStream in);

    public abstract void writeTo(JceOutputStream out);
}
