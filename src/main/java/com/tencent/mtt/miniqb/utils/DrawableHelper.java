/*
 * Builds pixel sizes and state-dependent colors and drawables for views. dipToPx reads screen
 * density once and keeps it in a static field. The three factories each build a fresh
 * ColorStateList or StateListDrawable whose entries are tried in order, and the first matching
 * state set wins. The two drawable factories share one state ordering, fed either with raw colors
 * or with images looked up by name through ResourceLoader.
 */
package com.tencent.mtt.miniqb.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;

public class DrawableHelper {
	/**
	 * -1 marks density not yet read; once set it is never refreshed, so contexts passed on later
	 * calls are ignored.
	 */
	private static float densityCache = -1;

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: density 1.5 and 3 dip give 4.5
	 * + 0.5 = 5. Returns 0 while no non-null context has been given.
	 */
	public static int dipToPx(float dipValue,Context context) {
		if (densityCache == -1) {
			if (context != null) {
				densityCache = context.getResources().getDisplayMetrics().density;
			}
		}
		
		return densityCache != -1 ? (int) (densityCache * dipValue + 0.5) : 0;
	}
	
	public static ColorStateList createColorStateList(int normal,
			int pressed, int focused, int unable) {
		// Colors line up index by index with the state sets below; the final empty set matches any
		// state, so normal is the fallback.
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
	
	public static StateListDrawable createColorStateDrawable(int normalColor, int pressedColor, int focusedColor) {
		StateListDrawable drawable = new StateListDrawable();
		ColorDrawable normal = new ColorDrawable(normalColor);
		ColorDrawable pressed = new ColorDrawable(pressedColor);
		ColorDrawable focused = new ColorDrawable(focusedColor);
		// Because this enabled+focused entry comes first, an enabled view that is both focused and
		// pressed shows the focused color.
		drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, focused);	
		drawable.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, pressed);
		drawable.addState(new int[] { android.R.attr.state_focused }, focused);
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
		drawable.addState(new int[] { android.R.attr.state_enabled }, normal);
		drawable.addState(new int[] {}, normal);	
		return drawable;
	}
	
	public static StateListDrawable createResourceStateDrawable(String normal,
			String pressed, String focused) {
		StateListDrawable stateDrawable = new StateListDrawable();
		// A null name leaves that state's drawable null instead of calling ResourceLoader.
		final Drawable drawNormal = normal == null? null : ResourceLoader.getDrawable(normal);
		final Drawable drawPressed = pressed == null? null : ResourceLoader.getDrawable(pressed);
		final Drawable drawFocused = focused == null? null : ResourceLoader.getDrawable(focused);
		stateDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, drawFocused);	
		stateDrawable.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, drawPressed);
		stateDrawable.addState(new int[] { android.R.attr.state_focused }, drawFocused);
		stateDrawable.addState(new int[] { android.R.attr.state_pressed }, drawPressed);
		stateDrawable.addState(new int[] { android.R.attr.state_enabled }, drawNormal);
		stateDrawable.addState(new int[] {}, drawNormal);	
		return stateDrawable;
	}
}
