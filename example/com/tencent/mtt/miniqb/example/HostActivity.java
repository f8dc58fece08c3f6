/*
 * Stands in for a host app that embeds the mini browser, and initMiniQb must run before start.
 * initMiniQb copies the resource apk into a private folder and hands MidPage a class loader and
 * that folder. start then turns a word-based command line into exactly one MidPage entry call.
 * Every string the entry points report back through the shared ValueCallback is added to the
 * public callbacks list, which Start prints after the run.
 */
package com.tencent.mtt.miniqb.example;

import android.app.Activity;
import android.webkit.ValueCallback;

import com.tencent.mtt.miniqb.base.MidPage;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host app's part: puts the resource apk in a folder, initialises the mini browser with a
 * DexClassLoader and calls the entry point asked for. Every callback string is kept and printed.
 */
public class HostActivity extends Activity {
    /**
     * Filled on whatever thread MidPage invokes the callback on; Start reads it only after the
     * main looper has been idled.
     */
    public final List<String> callbacks = new ArrayList<String>();

    /** Copies miniqbres.apk (system property miniqb.res) into the app's "miniqb" folder and calls MidPage.init. */
    public void initMiniQb() throws IOException {
        File resDir = getDir("miniqb", MODE_PRIVATE);
        File apk = new File(System.getProperty("miniqb.res", "target/miniqbres.apk"));
        // REPLACE_EXISTING lets a repeated run overwrite the copy left by an earlier run instead
        // of failing because the file is already there.
        Files.copy(apk.toPath(), new File(resDir, MidPage.MINIQB_FILE_RES_APK).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The dex path is empty, the cache directory serves as the optimized-dex folder and the
        // activity's own loader is the parent, so classes already on the classpath resolve through
        // the parent.
        DexClassLoader loader = new DexClassLoader("", getCacheDir().getAbsolutePath(), null, getClassLoader());
        MidPage.init(this, loader, resDir.getAbsolutePath());
    }

    /**
     * url URL                      MidPage.startQBWeb
     * mini URL [key=value ...]     MidPage.startMiniQB with entryId/fullscreen/local/... and a callback
     * doc PATH                     MidPage.startMiniQB with local=true (the document reader)
     * download URL PAGEURL [MIME]  MidPage.onDownloadStart (PAGEURL: the page it came from)
     * Returns the entry point's code; download answers 0 (it returns nothing).
     */
    public int start(String[] args) {
        ValueCallback<String> callback = new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                callbacks.add(value);
                System.out.println("callback: " + value);
            }
        };
        // args must hold at least the mode; an empty array fails here with
        // ArrayIndexOutOfBoundsException. A missing target becomes the empty string.
        String mode = args[0];
        String target = args.length > 1 ? args[1] : "";
        if (mode.equals("url")) {
            return MidPage.startQBWeb(this, target);
        } else if (mode.equals("mini") || mode.equals("doc")) {
            Map<String, String> map = new HashMap<String, String>();
            for (int i = 2; i < args.length; i++) {
                // The limit of 2 keeps later equals signs in the value: "a=b=c" gives key a and
                // value "b=c", and a bare "fullscreen" gives value "".
                String[] kv = args[i].split("=", 2);
                map.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            if (mode.equals("doc")) {
                // This is put after the loop, so doc always opens locally even if the arguments
                // said local=false.
                map.put("local", "true");
            }
            return MidPage.startMiniQB(this, target, "example", map, callback);
        } else if (mode.equals("download")) {
            String page = args.length > 2 ? args[2] : "";
            String mime = args.length > 3 ? args[3] : "application/octet-stream";
            // (url, userAgent, postData, mimetype, contentDisposition, referer, contentLength, quality,
            // originalUrl: the page it came from)
            MidPage.onDownloadStart(this, target, null, null, mime, null, null, 0L, null, page);
            return 0;
        }
        // Reached only for a mode other than the four handled above.
        throw new IllegalArgumentException("mode: url | mini | doc | download");
    }
}
