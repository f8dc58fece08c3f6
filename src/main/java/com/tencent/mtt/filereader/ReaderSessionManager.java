/*
 * Keeps a newest-first list of up to MAX_FILES opened paths, loads it from ReaderPrefs on first
 * use and writes it back after every open. Each open drops earlier entries for the same path, puts
 * the new one in front and trims the tail. Only the path and the open time of each entry are
 * stored, as two parallel "|"-joined strings.
 */
package com.tencent.mtt.filereader;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Records the files opened in the reader, newest first, for the recent-files page. The list is
 * kept in ReaderPrefs as ReadRecord_PATHS / ReadRecord_TIMES ("|"-separated), which is also what
 * the full browser app is handed.
 */
public class ReaderSessionManager {
	static final int MAX_FILES = 20;
	private static ReaderSessionManager instance = null;
	private final ArrayList<FSFileInfo> recentFiles = new ArrayList<FSFileInfo>();

	public static synchronized ReaderSessionManager getInstance() {
		if (instance == null) {
			instance = new ReaderSessionManager();
			// The stored list is read once here, so later instances never exist and the record is
			// loaded only on the first call.
			instance.load();
		}
		return instance;
	}

	public synchronized void onFileOpened(String pathOrJson) {
		String path = pathOrJson;
		try {
			// A JSON argument gives its "path" field, so {"path":"/sdcard/a.txt"} yields
			// "/sdcard/a.txt". A plain path is not valid JSON, throws and stays as it is, and JSON
			// without "path" falls back to the whole string.
			path = new JSONObject(pathOrJson).optString("path", pathOrJson);
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(path)) {
			return;
		}
		// Walking backwards lets removal go on without skipping the entry that slides into a
		// removed slot, so every duplicate of the path is dropped.
		for (int i = recentFiles.size() - 1; i >= 0; i--) {
			if (path.equals(recentFiles.get(i).filePath)) {
				recentFiles.remove(i);
			}
		}
		FSFileInfo info = new FSFileInfo();
		info.filePath = path;
		// The untouched argument is kept in originalPath, but save never writes it, so entries
		// rebuilt by load carry only filePath and openTime.
		info.originalPath = pathOrJson;
		info.openTime = System.currentTimeMillis();
		recentFiles.add(0, info);
		// With 20 entries already present, the new front entry makes 21, and the oldest (last) one
		// is removed.
		while (recentFiles.size() > MAX_FILES) {
			recentFiles.remove(recentFiles.size() - 1);
		}
		save();
	}

	public synchronized ArrayList<FSFileInfo> getRecentFiles() {
		// Hands out the list itself, so later onFileOpened calls show through it.
		return recentFiles;
	}

	private void save() {
		StringBuilder paths = new StringBuilder();
		StringBuilder times = new StringBuilder();
		for (FSFileInfo info : recentFiles) {
			// Separators go before every entry but the first, so files a and b opened at 1000 and
			// 2000 give "a|b" and "1000|2000".
			if (paths.length() > 0) {
				paths.append('|');
				times.append('|');
			}
			paths.append(info.filePath);
			times.append(info.openTime);
		}
		ReaderPrefs.getInstance().putString("ReadRecord_PATHS", paths.toString());
		ReaderPrefs.getInstance().putString("ReadRecord_TIMES", times.toString());
	}

	private void load() {
		String paths = ReaderPrefs.getInstance().getString("ReadRecord_PATHS", "");
		String times = ReaderPrefs.getInstance().getString("ReadRecord_TIMES", "");
		// An empty record leaves the list empty; otherwise the i-th time belongs to the i-th path.
		if (TextUtils.isEmpty(paths)) {
			return;
		}
		String[] pathList = paths.split("\\|");
		String[] timeList = times.split("\\|");
		for (int i = 0; i < pathList.length; i++) {
			FSFileInfo info = new FSFileInfo();
			info.filePath = pathList[i];
			try {
				// A missing or unparsable time (fewer times than paths, or bad text) is caught
				// here and leaves openTime at its default, while the path is still kept.
				info.openTime = Long.parseLong(timeList[i]);
			} catch (Exception e) {
			}
			recentFiles.add(info);
		}
	}
}
