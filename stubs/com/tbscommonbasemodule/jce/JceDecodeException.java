// Stand-in for the outside base library's JCE codec: error raised for a malformed or missing field.
package com.tbscommonbasemodule.jce;

public class JceDecodeException extends RuntimeException {

    public JceDecodeException(String message) {
        super(message);
    }
}
