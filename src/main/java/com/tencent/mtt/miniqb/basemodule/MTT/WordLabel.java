/*
 * Holds a label string with a color value and a color count as a Jce struct, read and written
 * under tags 0, 1 and 2; writeTo skips tag 0 when the label is null.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.tbscommonbasemodule.jce.JceInputStream;
import com.tbscommonbasemodule.jce.JceOutputStream;
import com.tbscommonbasemodule.jce.JceStruct;

public final class WordLabel extends JceStruct {

	public String sLabel = "";
	public long uiRGB = 0L;
	public int uiRGBNum = 0;

	public WordLabel() {
	}

	public WordLabel(String sLabel, long uiRGB, int uiRGBNum) {
		this.sLabel = sLabel;
		this.uiRGB = uiRGB;
		this.uiRGBNum = uiRGBNum;
	}

	@Override
	public void readFrom(JceInputStream jceInputStream) {
		this.sLabel = jceInputStream.readString(0, false);
		// The current field value is passed as the default, so an absent optional tag 1 leaves
		// uiRGB as it was.
		this.uiRGB = jceInputStream.read(this.uiRGB, 1, false);
		this.uiRGBNum = jceInputStream.read(this.uiRGBNum, 2, false);
	}

	@Override
	public void writeTo(JceOutputStream jceOutputStream) {
		if (this.sLabel != null) {
			jceOutputStream.write(this.sLabel, 0);
		}
		jceOutputStream.write(this.uiRGB, 1);
		jceOutputStream.write(this.uiRGBNum, 2);
	}

	static int cache_uiRGBNum = 0;
}
