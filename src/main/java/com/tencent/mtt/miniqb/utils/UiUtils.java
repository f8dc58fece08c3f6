/*
 * Converts dip to pixels, builds state-based colors and drawables, and URL-encodes search
 * keywords. dipToPx caches the density read from ResourceLoader's context in a static field. The
 * color and drawable builders use the same state ordering as DrawableHelper, but this version
 * takes ready-made Drawables instead of resource names.
 */
package com.tencent.mtt.miniqb.utils;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;

import java.net.URLEncoder;

public class UiUtils {
	private static Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();
    private static float densityCache = -1;
	public static String searchUrl = "http://m.sogou.com/web/searchList.jsp?pid=YOUR_PARTNER_ID&e=1427&g_f=123&keyword=";
	
	/**
	 * ResourceLoader.getContext() must be non-null on the first call, because its result is
	 * dereferenced directly; after that the cached density is reused. Density 2.0 and 10 dip give
	 * 20.5, which truncates to 20.
	 */
	public static int dipToPx(float dipValue) {
		if (densityCache == -1) {
	    	densityCache = ResourceLoader.getContext().getResources().getDisplayMetrics().density;		
		}
		return densityCache != -1 ? (int)(densityCache*dipValue + 0.5) : 0;
	}

	public static ColorStateList createColorStateList(int normal,
			int pressed, int focused, int unable) {
		int[] colors = new int[] { pressed, focused, normal, focused, unable,
				normal };
		int[][] states = new int[6][];
		states[0] = new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled };
		states[1] = new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused };
		states[2] = new int[] { android.R.attr.state_enabled };
		states[3] = new int[] { android.R.attr.state_focused };
		states[4] = new int[] { android.R.attr.state_window_focused };
		states[5] = new int[] {};
		return new ColorStateList(states, colors);
	}
	
	/**
	 * Entries are matched in insertion order, and the empty set added last makes normal the
	 * fallback for any state.
	 */
	public static StateListDrawable createStateListDrawable(Drawable normal,
			Drawable pressed, Drawable focused) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, focused);
		drawable.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, pressed);
		drawable.addState(new int[] { android.R.attr.state_focused }, focused);
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
		drawable.addState(new int[] { android.R.attr.state_enabled }, normal);
		drawable.addState(new int[] {}, normal);	
		return drawable;
	}
	
	public static String urlEncode(String keyword){
		String result = null;
		// Null becomes an empty string, which encodes to "".
		if(keyword == null) keyword ="";
		// Carriage returns and line feeds become spaces, which URLEncoder then turns into '+':
		// "a\nb" encodes to "a+b".
		keyword = keyword.replace('\r', ' ');
		keyword = keyword.replace('\n', ' ');
		try {
			result = URLEncoder.encode(keyword, "UTF-8");
			// A non-breaking space (UTF-8 bytes C2 A0) is rewritten to %20, so it decodes as an
			// ordinary space.
			result = result.replace("%C2%A0", "%20");
		} 
		catch(Exception e) {
			// UTF-8 is a charset every Java platform must support, but any exception still yields
			// null, so callers must handle a null result.
			result = null;
		}		
		return result;
	}	
}
