/*
 * Holds a record of eighteen user and device fields that readFrom fills and writeTo emits, each
 * tied to one number from 0 to 17 in declaration order. Fields 0 to 5 are read with true and
 * written without a null check, while fields 6 to 17 are read with false and, for Strings, written
 * only when non-null.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.tbscommonbasemodule.a.e;
import com.tbscommonbasemodule.a.f;
import com.tbscommonbasemodule.a.g;

public final class BrokerUserInfo extends g {
	public byte[] sGUID;
	public String sQUA;
	public String sLC;
	public String sIMEI;
	public String sSession;
	public short wTabId;
	public String sIMSI;
	public String sCellid;
	public String sLAC;
	public String sAPN;
	public String sChannelId;
	public String sUin;
	public String sUserSession;
	public byte cStoreAbility;
	public int iLanguageType;
	public short iMCC;
	public short iMNC;
	public byte cARMV7;
	/**
	 * Created by the first readFrom call, not at class load, and then shared by every instance.
	 */
	static byte[] cache_sGUID;

	public BrokerUserInfo() {
		this.sGUID = null;
		this.sQUA = "";
		this.sLC = "";
		this.sIMEI = "";
		this.sSession = "";
		this.wTabId = 0;
		this.sIMSI = "";
		this.sCellid = "";
		this.sLAC = "";
		this.sAPN = "";
		this.sChannelId = "";
		this.sUin = "";
		this.sUserSession = "";
		// cStoreAbility starts at 1 and iLanguageType at 200; readFrom passes these current values
		// when reading numbers 13 and 14.
		this.cStoreAbility = 1;
		this.iLanguageType = 200;
		this.iMCC = 0;
		this.iMNC = 0;
		this.cARMV7 = 0;
	}

	public void readFrom(e jceInputStream) {
		// Creates the shared one-byte array on first use and reuses it on later calls.
		if(cache_sGUID == null) {
			cache_sGUID = new byte[]{0};
		}
		this.sGUID = (byte[])jceInputStream.a(cache_sGUID, 0, true);
		this.sQUA = jceInputStream.a( 1, true);
		this.sLC = jceInputStream.a( 2, true);
		this.sIMEI = jceInputStream.a( 3, true);
		this.sSession = jceInputStream.a( 4, true);
		this.wTabId = jceInputStream.a(this.wTabId, 5, true);
		this.sIMSI = jceInputStream.a( 6, false);
		this.sCellid = jceInputStream.a( 7, false);
		this.sLAC = jceInputStream.a( 8, false);
		this.sAPN = jceInputStream.a( 9, false);
		this.sChannelId = jceInputStream.a( 10, false);
		this.sUin = jceInputStream.a( 11, false);
		this.sUserSession = jceInputStream.a( 12, false);
		this.cStoreAbility = jceInputStream.a(this.cStoreAbility, 13, false);
		this.iLanguageType = jceInputStream.a(this.iLanguageType, 14, false);
		this.iMCC = jceInputStream.a(this.iMCC, 15, false);
		this.iMNC = jceInputStream.a(this.iMNC, 16, false);
		this.cARMV7 = jceInputStream.a(this.cARMV7, 17, false);
	}

	/**
	 * Writes in number order 0 to 17, the same order readFrom reads.
	 */
	public void writeTo(f jceOutputStream) {
		jceOutputStream.a(this.sGUID, 0);
		jceOutputStream.a(this.sQUA, 1);
		jceOutputStream.a(this.sLC, 2);
		jceOutputStream.a(this.sIMEI, 3);
		jceOutputStream.a(this.sSession, 4);
		jceOutputStream.a(this.wTabId, 5);
		if(this.sIMSI != null) {
			jceOutputStream.a(this.sIMSI, 6);
		}

		if(this.sCellid != null) {
			jceOutputStream.a(this.sCellid, 7);
		}

		if(this.sLAC != null) {
			jceOutputStream.a(this.sLAC, 8);
		}

		if(this.sAPN != null) {
			jceOutputStream.a(this.sAPN, 9);
		}

		if(this.sChannelId != null) {
			jceOutputStream.a(this.sChannelId, 10);
		}

		if(this.sUin != null) {
			jceOutputStream.a(this.sUin, 11);
		}

		if(this.sUserSession != null) {
			jceOutputStream.a(this.sUserSession, 12);
		}

		// The two byte fields, numbers 13 and 17, go through b, unlike every other field, which
		// goes through a.
		jceOutputStream.b(this.cStoreAbility, 13);
		jceOutputStream.a(this.iLanguageType, 14);
		jceOutputStream.a(this.iMCC, 15);
		jceOutputStream.a(this.iMNC, 16);
		jceOutputStream.b(this.cARMV7, 17);
	}
}
