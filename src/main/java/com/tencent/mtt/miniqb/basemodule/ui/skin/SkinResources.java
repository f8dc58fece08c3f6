/*
 * Caches theme colours by key in one static map, filling it from ResourceLoader on the first
 * lookup of each key. All access is synchronized on the class, so any thread may call it.
 */
package com.tencent.mtt.miniqb.basemodule.ui.skin;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;

import java.util.HashMap;

/**
 * Theme colours the widgets look up by key, read once from the resource apk and kept until
 * release() (called when the mini browser closes).
 */
public class SkinResources {
    private static final HashMap<String, Integer> colors = new HashMap<String, Integer>();

    public static synchronized int getColor(String key) {
        Integer color = colors.get(key);
        if (color == null) {
            color = ResourceLoader.getColor(key);
            // A colour is kept only once the resources are loaded, so a lookup made before that is
            // fetched again next time instead of being cached.
            if (ResourceLoader.getResources() != null) {
                colors.put(key, color);
            }
        }
        return color;
    }

    public static synchronized void release() {
        // After this, every key is read from ResourceLoader again on its next lookup.
        colors.clear();
    }
}
