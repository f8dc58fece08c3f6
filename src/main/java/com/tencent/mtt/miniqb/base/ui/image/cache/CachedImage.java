/*
 * Holds encoded image bytes and decodes them into a Bitmap once, under the object lock, on the
 * first getBitmap call.
 */
package com.tencent.mtt.miniqb.base.ui.image.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** An image's bytes, decoded on first use. */
public class CachedImage {
    private final byte[] data;
    private Bitmap bitmap;

    CachedImage(byte[] data) {
        this.data = data;
    }

    public synchronized Bitmap getBitmap() {
        // If decoding yields null, bitmap stays null and the next call tries again.
        if (bitmap == null && data != null) {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return bitmap;
    }

    int size() {
        return data == null ? 0 : data.length;
    }
}
