package com.tencent.mtt.filereader;

/**
 * The file formats the reader opens, and the MIME type handed to other apps for each.
 */
public class FormatTable {
	/**
	 * Text formats are shown by the reader itself; the others get the document stand-in view.
	 */
	public static String[] supportedExtensions = { "txt", "ini", "log", "bat",
			"php", "js", "lrc", "pdf", "doc", "docx", "xls", "xlsx", "ppt",
			"pptx", "epub" };

	/**
	 * Rows are {".ext", "mime/type"}; the key keeps its leading dot.
	 */
	public static String[][] mimeTable = {
			{ ".txt", "text/plain" }, { ".ini", "text/plain" },
			{ ".log", "text/plain" }, { ".bat", "text/plain" },
			{ ".php", "text/plain" }, { ".lrc", "text/plain" },
			{ ".js", "application/javascript" },
			{ ".pdf", "application/pdf" },
			{ ".doc", "application/msword" },
			{ ".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" },
			{ ".xls", "application/vnd.ms-excel" },
			{ ".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" },
			{ ".ppt", "application/vnd.ms-powerpoint" },
			{ ".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation" },
			{ ".epub", "application/epub+zip" } };
}
