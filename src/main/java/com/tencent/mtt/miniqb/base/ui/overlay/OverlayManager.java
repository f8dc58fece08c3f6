/*
 * A lazily created single holder of at most one overlay view; isShowing requires that view to be
 * attached to a parent and VISIBLE.
 */
package com.tencent.mtt.miniqb.base.ui.overlay;

import android.view.View;
import android.view.ViewGroup;

/**
 * The one overlay view over the page content at a time (the back key closes it first).
 */
public class OverlayManager {
    private static OverlayManager instance = null;
    private View overlay = null;

    public static synchronized OverlayManager getInstance() {
        if (instance == null) {
            instance = new OverlayManager();
        }
        return instance;
    }

    public boolean isShowing() {
        return overlay != null && overlay.getParent() != null && overlay.getVisibility() == View.VISIBLE;
    }

    /** Removes the overlay, after a 200 ms fade when animate is set. */
    public void hide(boolean animate) {
        final View v = overlay;
        // Cleared before removal, so isShowing turns false at once and a second hide() does
        // nothing, even while a fade is running.
        overlay = null;
        if (v == null || !(v.getParent() instanceof ViewGroup)) {
            return;
        }
        final ViewGroup parent = (ViewGroup) v.getParent();
        if (animate) {
            // The view stays in its parent until the 200 ms fade ends; the end action then removes
            // it from the parent captured here.
            v.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    parent.removeView(v);
                }
            }).start();
        } else {
            parent.removeView(v);
        }
    }
}
