/*
 * Static checks that the reader runs on before opening a file: a platform check, a
 * case-insensitive lookup in FormatTable.supportedExtensions, and a split between text and
 * document formats.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.os.Build;

/**
 * Decides whether this device and a file's extension can be handled by the reader.
 */
public class ReaderWizard {
	/**
	 * The reader needs a context to build its views and API 14 or later for its widgets.
	 */
	public static boolean isSupportCurrentPlatform(Context context) {
		return context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean isSupportExt(String ext) {
		// A file with no extension is never supported.
		if (ext == null) {
			return false;
		}
		for (String item : FormatTable.supportedExtensions) {
			// Case is ignored, so "PDF" matches a "pdf" entry.
			if (item.equalsIgnoreCase(ext)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Text formats (txt and FileReaderView's text extensions) are read and shown as text; the
	 * other supported formats are documents.
	 */
	static boolean isTextFormat(String ext) {
		return "txt".equalsIgnoreCase(ext) || FileReaderView.isTextExtension(ext);
	}
}
