/*
 * Gets a bitmap for a URL, first from ImageCache and otherwise by queuing an ImageRequestTask on
 * TaskEngine. A finished download is stored in the cache and then read back from it. Every result,
 * including a cache hit or a failure, is posted to the main thread through a single Handler. The
 * caller's owner object goes back unchanged, so the caller can check whether the result is still
 * wanted.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.tbscommonbasemodule.tencent.a.a.a.a;
import com.tencent.mtt.miniqb.base.ui.image.ImageRequestTask;
import com.tencent.mtt.miniqb.base.ui.image.cache.CachedImage;
import com.tencent.mtt.miniqb.base.ui.image.cache.ImageCache;
import com.tencent.mtt.miniqb.basemodule.task.SimpleTaskObserver;
import com.tencent.mtt.miniqb.basemodule.task.TaskEngine;

/**
 * Loads network images on TaskEngine and hands them back on the main thread, with the caller's
 * owner token. Loaded images stay in ImageCache.
 */
public class BitmapLoader {
    public interface BitmapLoadCallback {
        /** bmp is null when the image could not be loaded. */
        void onLoaded(Bitmap bmp, Object owner);
    }

    /**
     * Tied to the main looper, so callbacks run on the UI thread whatever thread finished the
     * task.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Bitmap getCached(String url) {
        // Returns null both when the URL is not cached and when the cached image has no bitmap.
        CachedImage image = ImageCache.getInstance().get(url);
        return image == null ? null : image.getBitmap();
    }

    public static void load(final String url, final Object owner, final BitmapLoadCallback callback) {
        Bitmap cached = getCached(url);
        if (cached != null) {
            // A cache hit is also posted rather than called directly, so onLoaded never runs
            // inside load().
            deliver(cached, owner, callback);
            return;
        }
        TaskEngine.getInstance().addTask(new ImageRequestTask(url, new SimpleTaskObserver() {
            @Override
            public void onTaskCompleted(a task) {
                // The raw response is put in the cache and decoded back through getCached(); if
                // the cache yields no bitmap, the callback gets null.
                ImageCache.getInstance().put(url, ((ImageRequestTask) task).getResponseData());
                deliver(getCached(url), owner, callback);
            }

            @Override
            public void onTaskFailed(a task) {
                deliver(null, owner, callback);
            }
        }));
    }

    private static void deliver(final Bitmap bmp, final Object owner, final BitmapLoadCallback callback) {
        // With no callback the task still runs and fills the cache; only the delivery is skipped.
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLoaded(bmp, owner);
            }
        });
    }
}
