/*
 * Keeps the reader's settings in the private "tbs_file_reader" preferences file, reached through
 * one shared instance. Each extension's chosen app sits under its own key, and other classes read
 * and write free keys through getString and putString.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.miniqb.basemodule.env.AppContext;

/**
 * The reader's preferences: the app chosen for each extension and the read record.
 */
public class ReaderPrefs {
	private static ReaderPrefs instance = null;
	private final SharedPreferences prefs;

	private ReaderPrefs(Context context) {
		prefs = context.getSharedPreferences("tbs_file_reader", Context.MODE_PRIVATE);
	}

	/**
	 * Reads the application context set by MidPage.init (AppContext).
	 */
	public static synchronized ReaderPrefs getInstance() {
		if (instance == null) {
			instance = new ReaderPrefs(AppContext.getAppContext());
		}
		return instance;
	}

	public String getDefaultPackage(String ext) {
		// The key is "default_app_" plus the extension as given, so "pdf" reads "default_app_pdf",
		// and "PDF" is a different key; null means no app is chosen.
		return prefs.getString("default_app_" + ext, null);
	}

	public void setDefaultPackage(String ext, String pkg) {
		// apply() changes the in-memory value at once and writes to disk in the background.
		prefs.edit().putString("default_app_" + ext, pkg).apply();
	}

	public void removeDefaultPackage(String ext) {
		prefs.edit().remove("default_app_" + ext).apply();
	}

	public String getString(String key, String def) {
		return prefs.getString(key, def);
	}

	void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}
}
