/*
 * Holds the caller's chosen look in static fields, read directly by the reader's views, and picks
 * a text colour that stays readable on the bar colour.
 */
package com.tencent.mtt.filereader;

import android.graphics.Color;

/**
 * The look chosen by the caller of the reader, shared by all reader views.
 */
public class ReaderStyle {
	public enum Style {
		MINIQB_FILEREADER_DEFAULT_STYLE, MINIQB_FILEREADER_WECHAT_STYLE
	}

	public static int currentStyle = 0;
	public static int topBarColor = Color.WHITE;

	/**
	 * Dark text on a light bar, white text on a dark one.
	 */
	static int textColorOn(int background) {
		// Weighted brightness on a 0–255 scale: white gives 255 and turns the text dark gray,
		// black gives 0 and keeps it white.
		int luminance = (Color.red(background) * 299 + Color.green(background) * 587
				+ Color.blue(background) * 114) / 1000;
		return luminance > 128 ? 0xff333333 : Color.WHITE;
	}
}
