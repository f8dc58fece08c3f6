/*
 * Tells whether a file name's extension is one of a fixed set of types the full browser app opens
 * after a download.
 */
package com.tencent.mtt.miniqb.download.core.io.file.util;

import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class FileTypeChecker {
    /** File types the full browser app opens after a download (packages, documents, archives, media). */
    private static final Set<String> SUPPORTED = new HashSet<String>(Arrays.asList("apk", "pdf", "doc", "docx",
            "xls", "xlsx", "ppt", "pptx", "txt", "epub", "zip", "rar", "7z", "mp3", "mp4", "flv", "mkv", "avi"));

    public static boolean isSupported(String fileName) {
        String ext = FileUtils.getFileExtension(fileName);
        // The extension is lowercased, so "Report.PDF" matches; a null extension is unsupported.
        return ext != null && SUPPORTED.contains(ext.toLowerCase());
    }
}
