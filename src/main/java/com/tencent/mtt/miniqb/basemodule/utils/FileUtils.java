/*
 * Static file helpers: picking a free name in a folder, splitting names and extensions, reading a
 * byte range, saving a bitmap, choosing a cache folder and creating folders. None keep state; each
 * works only on the path or File it is given.
 */
package com.tencent.mtt.miniqb.basemodule.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class FileUtils {
    /** name, or "name(1).ext", "name(2).ext", ... when folder already has a file of that name. */
    public static String getUniqueFileName(String folder, String name) {
        // An empty name, or one not yet taken in the folder, is returned unchanged.
        if (TextUtils.isEmpty(name) || !new File(folder, name).exists()) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        // Using dot > 0 keeps a leading-dot name whole, so ".cfg" becomes ".cfg(1)"; "a.tar.gz"
        // becomes "a.tar(1).gz", because only the last dot splits the name.
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        // Tries (1), (2), ... in order and returns the first that does not exist.
        for (int i = 1; ; i++) {
            String candidate = base + "(" + i + ")" + ext;
            if (!new File(folder, candidate).exists()) {
                return candidate;
            }
        }
    }

    /** The extension without the dot, or null. */
    public static String getFileExtension(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        // The dot must come after the last slash, so "dir.v2/file" gives null rather than
        // "v2/file"; "a.txt" gives "txt", and "a." gives "".
        return dot >= 0 && dot > name.lastIndexOf('/') ? name.substring(dot + 1) : null;
    }

    public static String getFileName(String path) {
        return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Up to length bytes from offset (clamped to the file), or null. */
    public static byte[] readFileSegment(String path, long offset, int length) {
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            // Clamps the offset into 0..file length. For a 100-byte file, offset 90 and length 20
            // read 10 bytes; offset 500 gives an empty array.
            offset = Math.max(0, Math.min(offset, f.length()));
            // The cast is within int range because the value is at most length.
            byte[] buf = new byte[(int) Math.min(length, f.length() - offset)];
            f.seek(offset);
            f.readFully(buf);
            return buf;
        } catch (Exception e) {
            // Any failure, such as a missing file, gives null rather than an exception.
            return null;
        }
    }

    /** Writes the bitmap as JPEG when the name ends in .jpg or .jpeg, else as PNG; a failed write leaves no file. */
    public static boolean saveImage(File file, Bitmap bitmap) {
        if (file == null || bitmap == null) {
            return false;
        }
        // Matched on the lower-cased name, so "IMG.JPEG" and "a.jpg" are saved as JPEG, and
        // anything else, such as "a.webp", is saved as PNG.
        Bitmap.CompressFormat format = file.getName().toLowerCase().matches(".*\\.(jpe?g)$")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality of 90 applies to JPEG; PNG is lossless and ignores it.
            if (bitmap.compress(format, 90, out)) {
                return true;
            }
        } catch (Exception e) {
            // not written
        }
        // Reached when compress returns false or writing throws; the stream is already closed
        // here, so the partial file is removed.
        file.delete();
        return false;
    }

    public static File getCacheDir(Context context) {
        // External cache is preferred, with the internal cache used when external storage is
        // unavailable and getExternalCacheDir returns null.
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    public static File createDir(File parent, String name) {
        File dir = new File(parent, name);
        // The result of mkdirs is not checked, so the File is returned whether the folder was
        // created, already existed or could not be made.
        dir.mkdirs();
        return dir;
    }
}
