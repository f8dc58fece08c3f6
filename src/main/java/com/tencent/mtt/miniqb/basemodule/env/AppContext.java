/*
 * Keeps the application context in a static field and, on initialize, records the package name and
 * version code through AppInfo. getContext and getAppContext return the same field, which is null
 * until initialize runs, so callers must initialize first.
 */
package com.tencent.mtt.miniqb.basemodule.env;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mtt.miniqb.basemodule.utils.AppInfo;

public class AppContext {

	private static Context appContext			= null;

	private static Context hostContext			= null;

	public static boolean debugMode				= false;
	
	public static String defaultAccount	 		= "Thisisqq";
	
	private static boolean initialized			= false;

	public static Context getContext() {
	   return appContext;
	}

	public static void initialize(Context hostCtx) {
		// The application context is stored rather than hostCtx itself; a failed package lookup
		// below just leaves the version unrecorded.
		appContext = hostCtx.getApplicationContext();
		try {
			ApplicationInfo info = appContext.getApplicationInfo();
			PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(info.packageName, 0);
			AppInfo.setVersion(info.packageName,Integer.toString(packageInfo.versionCode));
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
	
	public static Context getAppContext() {
		return appContext;
	}
	public static String channel = "0";
	public static String getChannel() {
		return channel;
	}
	
	
}
