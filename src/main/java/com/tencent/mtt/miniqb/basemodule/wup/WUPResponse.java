/*
 * Wraps a UniPacket reply together with the class loader used to decode its values, plus a return
 * code set separately by the caller. Values are decoded on each get, not cached.
 */
package com.tencent.mtt.miniqb.basemodule.wup;

import com.tbscommonbasemodule.wup.UniPacket;

/**
 * A decoded WUP reply: the server's return code and the named values of the reply packet.
 */
public class WUPResponse {
	private final UniPacket mPacket;
	private final ClassLoader mClassLoader;
	/**
	 * Stays null until setReturnCode is called, so null means no code has been recorded.
	 */
	private Integer mReturnCode = null;

	public WUPResponse(UniPacket packet) {
		// Decodes with a null class loader.
		this(packet, null);
	}

	public WUPResponse(UniPacket packet, ClassLoader cl) {
		mPacket = packet;
		mClassLoader = cl;
	}

	public void setReturnCode(Integer code) {
		mReturnCode = code;
	}

	public Integer getReturnCode() {
		return mReturnCode;
	}

	/** The reply's feature command; nothing here acts on it, so it is not kept. */
	public void setContextFeature(String feature) {
	}

	/**
	 * The reply value under name (a struct of the request's package, a number or a string); null
	 * when the reply has none or it cannot be decoded.
	 */
	public Object get(String name) {
		try {
			return mPacket.get(name, false, mClassLoader);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
