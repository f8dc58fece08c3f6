// Stand-in for the outside base library's WUP packet (com.tbscommonbasemodule.wup.UniPacket): a
// request id, servant and function names, and named values, each JCE-encoded with its wire type
// name ("int32", "string", "MTT.ApkInfoReportReq", ...). encode() prefixes the whole packet with
// its length (4 bytes, big-endian, the prefix included); decode(byte[]) reads that form back.
package com.tbscommonbasemodule.wup;

import com.tbscommonbasemodule.jce.JceDecodeException;
import com.tbscommonbasemodule.jce.JceInputStream;
import com.tbscommonbasemodule.jce.JceOutputStream;
import com.tbscommonbasemodule.jce.JceStruct;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class UniPacket {
    private static final short VERSION = 2;
    private static final HashMap<String, HashMap<String, byte[]>> DATA_TEMPLATE = new HashMap<String, HashMap<String, byte[]>>();

    static {
        HashMap<String, byte[]> value = new HashMap<String, byte[]>();
        value.put("", new byte[0]);
        DATA_TEMPLATE.put("", value);
    }

    private int requestId;
    private String servantName = "";
    private String funcName = "";
    private String encodeName = "UTF-8";
    /** Java package that wire struct names ("MTT.X") map to; empty: the wire name is the class name. */
    private String classNamePrefs = "";
    private HashMap<String, HashMap<String, byte[]>> data = new HashMap<String, HashMap<String, byte[]>>();

    public void setEncodeName(String encodeName) {
        this.encodeName = encodeName;
    }

    public void setClassNamePrefs(String prefs) {
        this.classNamePrefs = prefs == null ? "" : prefs;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setServantName(String servantName) {
        this.servantName = servantName;
    }

    public String getServantName() {
        return servantName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public String getFuncName() {
        return funcName;
    }

    public <T> void put(String name, T value) {
        if (name == null || value == null) {
            throw new IllegalArgumentException("wup: put needs a name and a value");
        }
        JceOutputStream out = new JceOutputStream();
        out.setServerEncoding(encodeName);
        out.write(value, 0);
        HashMap<String, byte[]> typed = new HashMap<String, byte[]>();
        typed.put(typeName(value), out.toByteArray());
        data.put(name, typed);
    }

    /** The value under name, its type taken from the wire; null when absent. */
    public Object get(String name) {
        return get(name, false, null);
    }

    /** As get(name), loading struct classes through cl; required makes an absent name an error. */
    public Object get(String name, boolean required, ClassLoader cl) {
        Map.Entry<String, byte[]> en = entry(name, required);
        return en == null ? null : decodeValue(en.getValue(), prototype(en.getKey(), cl));
    }

    /** The value under name, read in the shape of proto; null when absent. */
    @SuppressWarnings("unchecked")
    public <T> T get(String name, T proto) {
        Map.Entry<String, byte[]> en = entry(name, false);
        return en == null ? null : (T) decodeValue(en.getValue(), proto);
    }

    private Map.Entry<String, byte[]> entry(String name, boolean required) {
        HashMap<String, byte[]> typed = data.get(name);
        if (typed == null || typed.isEmpty()) {
            if (required) {
                throw new JceDecodeException("wup: no value named '" + name + "'");
            }
            return null;
        }
        return typed.entrySet().iterator().next();
    }

    private Object decodeValue(byte[] b, Object proto) {
        JceInputStream in = new JceInputStream(b);
        in.setServerEncoding(encodeName);
        return in.read(proto, 0, true);
    }

    private static String typeName(Object v) {
        if (v instanceof Integer) return "int32";
        if (v instanceof Long) return "int64";
        if (v instanceof Short) return "short";
        if (v instanceof Byte) return "char";
        if (v instanceof Boolean) return "bool";
        if (v instanceof String) return "string";
        if (v instanceof byte[]) return "list<char>";
        if (v instanceof JceStruct) {
            // The last package segment names the module on the wire: a.b.MTT.X -> MTT.X
            String pkg = v.getClass().getPackage().getName();
            return pkg.substring(pkg.lastIndexOf('.') + 1) + "." + v.getClass().getSimpleName();
        }
        throw new IllegalArgumentException("wup: cannot put " + v.getClass().getName());
    }

    private Object prototype(String type, ClassLoader cl) {
        switch (type) {
            case "int32": return 0;
            case "int64": return 0L;
            case "short": return (short) 0;
            case "char": return (byte) 0;
            case "bool": return false;
            case "string": return "";
            case "list<char>": return new byte[0];
            default:
                String cls = classNamePrefs.isEmpty() ? type : classNamePrefs + type.substring(type.lastIndexOf('.'));
                try {
                    return Class.forName(cls, true, cl != null ? cl : UniPacket.class.getClassLoader())
                            .getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new JceDecodeException("wup: unknown type " + type);
                }
        }
    }

    public byte[] encode() {
        JceOutputStream body = new JceOutputStream();
        body.setServerEncoding(encodeName);
        body.write(data, 0);
        JceOutputStream out = new JceOutputStream();
        out.setServerEncoding(encodeName);
        out.write(VERSION, 1);
        out.write((byte) 0, 2);
        out.write(0, 3);
        out.write(requestId, 4);
        out.write(servantName, 5);
        out.write(funcName, 6);
        out.write(body.toByteArray(), 7);
        byte[] b = out.toByteArray();
        return ByteBuffer.allocate(b.length + 4).putInt(b.length + 4).put(b).array();
    }

    @SuppressWarnings("unchecked")
    public void decode(byte[] buf) {
        if (buf == null || buf.length < 4 || ByteBuffer.wrap(buf).getInt() != buf.length) {
            throw new JceDecodeException("wup: bad packet length");
        }
        JceInputStream in = new JceInputStream(Arrays.copyOfRange(buf, 4, buf.length));
        in.setServerEncoding(encodeName);
        in.read(VERSION, 1, true);
        requestId = in.read(0, 4, true);
        servantName = in.readString(5, true);
        funcName = in.readString(6, true);
        JceInputStream body = new JceInputStream(in.read(new byte[0], 7, true));
        body.setServerEncoding(encodeName);
        data = (HashMap<String, HashMap<String, byte[]>>) body.read((Object) DATA_TEMPLATE, 0, true);
    }
}
