package com.tencent.mtt.filereader;

/**
 * One file in the recent-files list.
 */
public class FSFileInfo {
	/** The plain path of the file. */
	public String filePath;
	/** What the reader was opened with: the path, or the caller's JSON text. */
	public String originalPath;
	/** When the file was last opened, in ms. */
	public long openTime;
}
