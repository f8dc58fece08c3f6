/*
 * A shared name-to-view map; each view is held through a WeakReference, so a registered view can
 * still be collected and a lookup may find a cleared reference.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Views of the mid page registered by name (the bars register themselves); cleared when the
 * page is torn down.
 */
public class ViewRegistry {
    public static final Map<String, WeakReference<View>> cache = new HashMap<String, WeakReference<View>>();
}
