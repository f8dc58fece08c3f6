// Stand-in for the outside base library's feature packet (com.tbscommonbasemodule.wup.FeaturePacket):
// a UniPacket read for its feature strings (e.g. "CMD_FEATURE").
package com.tbscommonbasemodule.wup;

public class FeaturePacket extends UniPacket {

    /** The string value under name; null when absent or not a string. */
    public String getString(String name) {
        Object v = get(name);
        return v instanceof String ? (String) v : null;
    }
}
