/*
 * Static holders for app-wide defaults: a debug switch, a default account and IP string, and a
 * flag counter.
 */
package com.tencent.mtt.miniqb.basemodule.env;

import android.content.Context;

public class AppConstants {

	private static Context appContext	= null;

	private static Context hostContext	= null;

	public static boolean debugMode		= false;
	
	public static String defaultAccount = "Thisisqq";
	
	public static String defaultIp = "0.0.0.0";
	
	public static int flagCount = 0;
	private static boolean initialized = false;

	
}
