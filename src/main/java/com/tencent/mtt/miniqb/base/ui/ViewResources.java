/*
 * Caches drawables by name in a static map, with both methods synchronized on the class. release()
 * empties it, so the next request loads each drawable again.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.graphics.drawable.Drawable;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Drawables of the window's bars, loaded once by name from the resource apk and dropped when the
 * page is torn down.
 */
public class ViewResources {
    private static final Map<String, Drawable> drawables = new HashMap<String, Drawable>();

    public static synchronized Drawable getDrawable(String name) {
        Drawable d = drawables.get(name);
        if (d == null) {
            // Only a non-null result is stored, so a name that fails to load is tried again on
            // every call.
            d = ResourceLoader.getDrawable(name);
            if (d != null) {
                drawables.put(name, d);
            }
        }
        return d;
    }

    public static synchronized void release() {
        drawables.clear();
    }
}
