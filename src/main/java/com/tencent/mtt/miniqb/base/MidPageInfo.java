/*
 * Plain mutable record with no methods: public display and sizing fields, plus package-private
 * string and flag fields that only same-package code can reach.
 */
package com.tencent.mtt.miniqb.base;

import android.graphics.Bitmap;

public class MidPageInfo
{

	public int status = 0;
	public Bitmap icon = null;
	public Bitmap thumbnail = null;
	public String title = null;
	public float scale = 1.0F;
	public int width = 0;
	public int height = 0;
	public long timestamp = 0;
	public int sortIndex = 0;
	public int priority = 1;

	String url = null;
	String path = null;
	String label = null;
	boolean enabled = false;
	boolean visible = false;
	
	String extra = null;
}
