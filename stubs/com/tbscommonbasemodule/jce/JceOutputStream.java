// Stand-in for the outside base library's JCE writer (com.tbscommonbasemodule.jce.JceOutputStream):
// tagged binary encoding, integers written in the smallest type that holds them. The obfuscated
// writer a.f extends it.
package com.tbscommonbasemodule.jce;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;

public class JceOutputStream {
    private final ByteArrayOutputStream bs;
    String encoding = "UTF-8";

    public JceOutputStream() {
        this(new ByteArrayOutputStream());
    }

    private JceOutputStream(ByteArrayOutputStream bs) {
        this.bs = bs;
    }

    /** A second view on src's buffer: what either writes lands in the same bytes. */
    protected JceOutputStream(JceOutputStream src) {
        this(src.bs);
        this.encoding = src.encoding;
    }

    public int setServerEncoding(String encoding) {
        this.encoding = encoding;
        return 0;
    }

    public byte[] toByteArray() {
        return bs.toByteArray();
    }

    public void writeHead(byte type, int tag) {
        if (tag < 15) {
            bs.write((tag << 4) | type);
        } else {
            bs.write(0xF0 | type);
            bs.write(tag);
        }
    }

    private void raw(long v, int bytes) {
        for (int i = bytes - 1; i >= 0; i--) {
            bs.write((int) (v >>> (i * 8)));
        }
    }

    public void write(boolean b, int tag) {
        write((byte) (b ? 1 : 0), tag);
    }

    public void write(byte b, int tag) {
        if (b == 0) {
            writeHead(JceStruct.ZERO_TAG, tag);
        } else {
            writeHead(JceStruct.BYTE, tag);
            bs.write(b);
        }
    }

    public void write(short n, int tag) {
        if (n >= Byte.MIN_VALUE && n <= Byte.MAX_VALUE) {
            write((byte) n, tag);
        } else {
            writeHead(JceStruct.SHORT, tag);
            raw(n, 2);
        }
    }

    public void write(int n, int tag) {
        if (n >= Short.MIN_VALUE && n <= Short.MAX_VALUE) {
            write((short) n, tag);
        } else {
            writeHead(JceStruct.INT, tag);
            raw(n, 4);
        }
    }

    public void write(long n, int tag) {
        if (n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE) {
            write((int) n, tag);
        } else {
            writeHead(JceStruct.LONG, tag);
            raw(n, 8);
        }
    }

    /** A null string is written as "", so a required field can still be read back. */
    public void write(String s, int tag) {
        byte[] b = (s == null ? "" : s).getBytes(Charset.forName(encoding));
        if (b.length > 255) {
            writeHead(JceStruct.STRING4, tag);
            raw(b.length, 4);
        } else {
            writeHead(JceStruct.STRING1, tag);
            bs.write(b.length);
        }
        bs.write(b, 0, b.length);
    }

    /** A null array is written as an empty one. */
    public void write(byte[] b, int tag) {
        if (b == null) {
            b = new byte[0];
        }
        writeHead(JceStruct.SIMPLE_LIST, tag);
        writeHead(JceStruct.BYTE, 0);
        write(b.length, 0);
        bs.write(b, 0, b.length);
    }

    public void write(JceStruct s, int tag) {
        writeHead(JceStruct.STRUCT_BEGIN, tag);
        s.writeTo(this);
        writeHead(JceStruct.STRUCT_END, 0);
    }

    public void write(Collection<?> list, int tag) {
        writeHead(JceStruct.LIST, tag);
        write(list == null ? 0 : list.size(), 0);
        if (list != null) {
            for (Object o : list) {
                write(o, 0);
            }
        }
    }

    public void write(Map<?, ?> map, int tag) {
        writeHead(JceStruct.MAP, tag);
        write(map == null ? 0 : map.size(), 0);
        if (map != null) {
            for (Map.Entry<?, ?> en : map.entrySet()) {
                write(en.getKey(), 0);
                write(en.getValue(), 1);
            }
        }
    }

    public void write(Object o, int tag) {
        if (o instanceof Byte) {
            write(((Byte) o).byteValue(), tag);
        } else if (o instanceof Boolean) {
            write(((Boolean) o).booleanValue(), tag);
        } else if (o instanceof Short) {
            write(((Short) o).shortValue(), tag);
        } else if (o instanceof Integer) {
            write(((Integer) o).intValue(), tag);
        } else if (o instanceof Long) {
            write(((Long) o).longValue(), tag);
        } else if (o instanceof String) {
            write((String) o, tag);
        } else if (o instanceof byte[]) {
            write((byte[]) o, tag);
        } else if (o instanceof JceStruct) {
            write((JceStruct) o, tag);
        } else if (o instanceof Collection) {
            write((Collection<?>) o, tag);
        } else if (o instanceof Map) {
            write((Map<?, ?>) o, tag);
        } else {
            // A Float or Double value also lands here and throws, whereas the JCE library encodes
            // both types.
            throw new IllegalArgumentException("jce: cannot write " + (o == null ? "null" : o.getClass().getName()));
        }
    }
}
