/*
 * A process-wide LruCache of CachedImage entries by URL, sized by encoded byte count; decoded
 * bitmaps are not counted.
 */
package com.tencent.mtt.miniqb.base.ui.image.cache;

import android.util.LruCache;

/** Images by URL, kept in memory up to 4 MB of encoded bytes. */
public class ImageCache {
    private static final ImageCache instance = new ImageCache();
    private final LruCache<String, CachedImage> cache = new LruCache<String, CachedImage>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, CachedImage value) {
            // At least 1, so an empty array still takes one unit of the 4,194,304 budget.
            return Math.max(1, value.size());
        }
    };

    public static ImageCache getInstance() {
        return instance;
    }

    public CachedImage get(String url) {
        return url == null ? null : cache.get(url);
    }

    public void put(String url, byte[] data) {
        if (url != null && data != null) cache.put(url, new CachedImage(data));
    }
}
