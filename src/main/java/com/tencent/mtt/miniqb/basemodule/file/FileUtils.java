package com.tencent.mtt.miniqb.basemodule.file;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saving pictures from web pages to storage.
 */
public class FileUtils {
    /**
     * Result codes returned by saveImage.
     */
    public static final int SAVE_SUCCESS = 0;
    public static final int SAVE_FAILED = 1;
    public static final int SAVE_NO_SDCARD = 2;

    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The sub folder, made when missing; parent itself when it cannot be made. */
    public static File createDir(File parent, String name) {
        // Delegates to the base utils helper, then checks isDirectory; that check is false both
        // when the folder could not be made and when a plain file already uses the name.
        File dir = com.tencent.mtt.miniqb.basemodule.utils.FileUtils.createDir(parent, name);
        return dir.isDirectory() ? dir : parent;
    }

    /**
     * A file in dir named after the last path part of nameOrUrl (a plain name or a picture URL).
     * Unless overwrite is set, an existing name gets " (n)" before its extension.
     */
    public static File createFile(String dir, String nameOrUrl, boolean overwrite) {
        // The query and fragment are cut first, so "img/cat.png?w=200" yields "cat.png"; a string
        // ending in '/' leaves an empty name, which sanitize turns into "download".
        String name = nameOrUrl == null ? "" : nameOrUrl.replaceFirst("[?#].*$", "");
        name = FileNameUtils.sanitize(name.substring(name.lastIndexOf('/') + 1));
        File file = new File(dir, name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        // Counts up until the name is free: "cat.png", then "cat (1).png", "cat (2).png" and so
        // on; with overwrite set the loop never runs.
        for (int n = 1; !overwrite && file.exists(); n++) {
            file = new File(dir, base + " (" + n + ")" + ext);
        }
        return file;
    }

    public static int saveImage(File file, Bitmap bitmap) {
        if (!hasSdcard()) {
            return SAVE_NO_SDCARD;
        }
        // A null or recycled bitmap gives SAVE_FAILED without touching the file.
        return bitmap != null && !bitmap.isRecycled()
                && com.tencent.mtt.miniqb.basemodule.utils.FileUtils.saveImage(file, bitmap) ? SAVE_SUCCESS : SAVE_FAILED;
    }

    /** True when the picture is a local file, which can be copied as it is. */
    public static boolean canCopyDirectly(String url) {
        File file = localFile(url);
        return file != null && file.isFile();
    }

    /** Copies the local picture into dir; with showTip the user is told where it went. */
    public static boolean copyImage(Context context, String dir, String url, boolean showTip) {
        File src = localFile(url);
        if (src == null || !src.isFile()) {
            return false;
        }
        // The copy keeps the source's name but never overwrites, so a clash gets a numbered name.
        File dst = createFile(dir, src.getName(), false);
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            // The partly written copy is deleted before reporting failure.
            dst.delete();
            return false;
        }
        // The scan broadcast lets gallery apps list the new file; it is sent through the
        // application context.
        context.getApplicationContext().sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dst)));
        if (showTip) {
            Toast.makeText(context, "图片保存在" + dir, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    private static File localFile(String url) {
        if (url == null) {
            return null;
        }
        if (url.startsWith("file://")) {
            return new File(Uri.parse(url).getPath());
        }
        return url.startsWith("/") ? new File(url) : null;
    }
}
