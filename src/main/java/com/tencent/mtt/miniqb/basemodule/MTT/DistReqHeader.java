/*
 * Wraps a single String field moved to and from a stream under number 0; readFrom reads it with
 * false, and writeTo leaves it out when null.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.tbscommonbasemodule.a.e;
import com.tbscommonbasemodule.a.f;
import com.tbscommonbasemodule.a.g;

public final class DistReqHeader extends g {
	public String sIMEI;

	public DistReqHeader() {
		this.sIMEI = "";
	}

	public DistReqHeader(String sIMEI) {
		this.sIMEI = "";
		this.sIMEI = sIMEI;
	}

	public void readFrom(e jceInputStream) {
		this.sIMEI = jceInputStream.a( 0, false);
	}

	public void writeTo(f jceOutputStream) {
		if(this.sIMEI != null) {
			jceOutputStream.a(this.sIMEI, 0);
		}
	}
}
