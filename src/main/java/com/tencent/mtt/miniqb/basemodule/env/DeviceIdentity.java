/*
 * Lazily created singleton that turns the master key from AppState into a hex id string and caches
 * it in hashedId; a missing key falls back to a new 16-byte array.
 */
package com.tencent.mtt.miniqb.basemodule.env;

import android.text.TextUtils;

import com.tbscommonbasemodule.tencent.common.utils.ByteUtils;
import com.tencent.mtt.miniqb.base.AppState;

public class DeviceIdentity {

	public static DeviceIdentity instance = null;

	boolean enabled = false;

	private DeviceIdentity() {

	}

	public static DeviceIdentity getInstance() {
		if (instance == null) {
			instance = new DeviceIdentity();
		}
		return instance;
	}

	private String hashedId = null;

	public String getHashedId() {
		// The cached id is reused only while it ends with "88cb"; any other value is recomputed on
		// every call.
		if (TextUtils.isEmpty(hashedId) || !hashedId.endsWith("88cb")) {
			hashedId = ByteUtils.toHexString(getRawId());
		}
		return hashedId;
	}

	public byte[] getRawId() {
		byte[] masterkey = AppState.getInstance().getMasterKey();
		if (masterkey == null) {
			masterkey = new byte[16];
		}
		return masterkey;
	}

}
