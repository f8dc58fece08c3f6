package com.tencent.mtt.miniqb.base.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.tencent.mtt.miniqb.base.ui.image.ImageRequestTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads network images off the main thread and hands them back on it, with the caller's owner
 * token. Loaded images stay in a small memory cache.
 */
public class BitmapLoader {
    public interface BitmapLoadCallback {
        /** bmp is null when the image could not be loaded. */
        void onLoaded(Bitmap bmp, Object owner);
    }

    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 << 20) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static Bitmap getCached(String url) {
        return url == null ? null : cache.get(url);
    }

    public static void load(final String url, final Object owner, final BitmapLoadCallback callback) {
        Bitmap cached = getCached(url);
        if (cached != null) {
            deliver(cached, owner, callback);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                byte[] data = ImageRequestTask.fetch(url);
                Bitmap bmp = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bmp != null) {
                    cache.put(url, bmp);
                }
                deliver(bmp, owner, callback);
            }
        });
    }

    private static void deliver(final Bitmap bmp, final Object owner, final BitmapLoadCallback callback) {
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
