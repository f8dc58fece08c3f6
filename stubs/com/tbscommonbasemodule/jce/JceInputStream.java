// Stand-in for the outside base library's JCE reader (com.tbscommonbasemodule.jce.JceInputStream):
// reads the tagged binary encoding that JceOutputStream writes. The obfuscated reader a.e extends
// it. An absent optional field leaves the passed default (or null for objects); an absent
// required field raises JceDecodeException.
package com.tbscommonbasemodule.jce;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JceInputStream {
    private final ByteBuffer bs;
    String encoding = "UTF-8";
    private int headTag;
    private byte headType;

    public JceInputStream(byte[] b) {
        this.bs = ByteBuffer.wrap(b);
    }

    /** A second view on src's bytes and position: what either reads moves both. */
    protected JceInputStream(JceInputStream src) {
        this.bs = src.bs;
        this.encoding = src.encoding;
    }

    public int setServerEncoding(String encoding) {
        this.encoding = encoding;
        return 0;
    }

    private void readHead() {
        int b = bs.get() & 0xFF;
        headType = (byte) (b & 0x0F);
        headTag = b >> 4;
        if (headTag == 15) {
            headTag = bs.get() & 0xFF;
        }
    }

    /** Moves past the head of field tag; false (position kept) when the struct has no such field. */
    public boolean skipToTag(int tag) {
        while (bs.hasRemaining()) {
            int start = bs.position();
            readHead();
            if (headType == JceStruct.STRUCT_END || headTag > tag) {
                bs.position(start);
                return false;
            }
            if (headTag == tag) {
                return true;
            }
            skipField(headType);
        }
        return false;
    }

    public void skipToStructEnd() {
        do {
            readHead();
            skipField(headType);
        } while (headType != JceStruct.STRUCT_END);
    }

    private void skipField(byte type) {
        switch (type) {
            case JceStruct.BYTE: skip(1); break;
            case JceStruct.SHORT: skip(2); break;
            case JceStruct.INT: case JceStruct.FLOAT: skip(4); break;
            case JceStruct.LONG: case JceStruct.DOUBLE: skip(8); break;
            case JceStruct.STRING1: skip(bs.get() & 0xFF); break;
            case JceStruct.STRING4: skip(bs.getInt()); break;
            case JceStruct.MAP: case JceStruct.LIST: {
                int n = read(0, 0, true) * (type == JceStruct.MAP ? 2 : 1);
                for (int i = 0; i < n; i++) {
                    readHead();
                    skipField(headType);
                }
                break;
            }
            case JceStruct.SIMPLE_LIST: readHead(); skip(read(0, 0, true)); break;
            case JceStruct.STRUCT_BEGIN: skipToStructEnd(); break;
            case JceStruct.STRUCT_END: case JceStruct.ZERO_TAG: break;
            default: throw new JceDecodeException("unknown type " + type);
        }
    }

    private void skip(int n) {
        bs.position(bs.position() + n);
    }

    private boolean find(int tag, boolean isRequire) {
        if (skipToTag(tag)) {
            return true;
        }
        if (isRequire) {
            throw new JceDecodeException("require field not exist, tag: " + tag);
        }
        return false;
    }

    private JceDecodeException mismatch(int tag) {
        return new JceDecodeException("type mismatch, tag: " + tag + ", type: " + headType);
    }

    private long readNumber(int tag, int widest) {
        if (headType == JceStruct.ZERO_TAG) return 0;
        if (headType > widest) throw mismatch(tag);
        switch (headType) {
            case JceStruct.BYTE: return bs.get();
            case JceStruct.SHORT: return bs.getShort();
            case JceStruct.INT: return bs.getInt();
            case JceStruct.LONG: return bs.getLong();
            default: throw mismatch(tag);
        }
    }

    public byte read(byte n, int tag, boolean isRequire) {
        return find(tag, isRequire) ? (byte) readNumber(tag, JceStruct.BYTE) : n;
    }

    public boolean read(boolean b, int tag, boolean isRequire) {
        return read((byte) (b ? 1 : 0), tag, isRequire) != 0;
    }

    public short read(short n, int tag, boolean isRequire) {
        return find(tag, isRequire) ? (short) readNumber(tag, JceStruct.SHORT) : n;
    }

    public int read(int n, int tag, boolean isRequire) {
        return find(tag, isRequire) ? (int) readNumber(tag, JceStruct.INT) : n;
    }

    public long read(long n, int tag, boolean isRequire) {
        return find(tag, isRequire) ? readNumber(tag, JceStruct.LONG) : n;
    }

    public String readString(int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return null;
        }
        int len;
        if (headType == JceStruct.STRING1) {
            len = bs.get() & 0xFF;
        } else if (headType == JceStruct.STRING4) {
            len = bs.getInt();
        } else {
            throw mismatch(tag);
        }
        byte[] b = new byte[len];
        bs.get(b);
        return new String(b, Charset.forName(encoding));
    }

    public byte[] read(byte[] tmpl, int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return null;
        }
        if (headType != JceStruct.SIMPLE_LIST) {
            throw mismatch(tag);
        }
        readHead();
        byte[] b = new byte[read(0, 0, true)];
        bs.get(b);
        return b;
    }

    /** Reads a nested struct into a new instance of the template's class. */
    public JceStruct read(JceStruct tmpl, int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return null;
        }
        if (headType != JceStruct.STRUCT_BEGIN) {
            throw mismatch(tag);
        }
        JceStruct s;
        try {
            s = tmpl.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new JceDecodeException("cannot create " + tmpl.getClass().getName());
        }
        s.readFrom(this);
        skipToStructEnd();
        return s;
    }

    /**
     * Reads a value shaped like the template: a boxed number, String, byte[], struct, a list whose
     * first element is the sample for every element, or a map whose first entry is the sample.
     */
    public Object read(Object tmpl, int tag, boolean isRequire) {
        int start = bs.position();
        if (!find(tag, isRequire)) {
            return null;
        }
        bs.position(start);
        if (tmpl instanceof Byte) return read((byte) 0, tag, true);
        if (tmpl instanceof Boolean) return read(false, tag, true);
        if (tmpl instanceof Short) return read((short) 0, tag, true);
        if (tmpl instanceof Integer) return read(0, tag, true);
        if (tmpl instanceof Long) return read(0L, tag, true);
        if (tmpl instanceof String) return readString(tag, true);
        if (tmpl instanceof byte[]) return read((byte[]) tmpl, tag, true);
        if (tmpl instanceof JceStruct) return read((JceStruct) tmpl, tag, true);
        if (tmpl instanceof List) {
            find(tag, true);
            if (headType != JceStruct.LIST) throw mismatch(tag);
            int n = read(0, 0, true);
            Object sample = ((List<?>) tmpl).get(0);
            List<Object> list = new ArrayList<Object>(n);
            for (int i = 0; i < n; i++) {
                list.add(read(sample, 0, true));
            }
            return list;
        }
        if (tmpl instanceof Map) {
            find(tag, true);
            if (headType != JceStruct.MAP) throw mismatch(tag);
            int n = read(0, 0, true);
            Map.Entry<?, ?> sample = ((Map<?, ?>) tmpl).entrySet().iterator().next();
            Map<Object, Object> map = new HashMap<Object, Object>();
            for (int i = 0; i < n; i++) {
                Object k = read(sample.getKey(), 0, true);
                map.put(k, read(sample.getValue(), 1, true));
            }
            return map;
        }
        // A Float or Double template also ends here, since this stub decodes neither type, while
        // the JCE library reads float and double fields.
        throw new JceDecodeException("cannot read " + (tmpl == null ? "null" : tmpl.getClass().getName()));
    }
}
