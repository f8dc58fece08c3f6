/*
 * Keeps one FrameLayout layer whose first child is a full-size mask view; other views are added
 * above it. refresh() moves the layer into the root view that MainWindowProvider currently
 * reports, so it must run after that root view is set. showFloatView() brings it to the top of
 * that window. The mask colour and its alpha are set apart, and only the alpha setter keeps the
 * stored colour's RGB.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A layer over the whole mid-page window: a colour mask (a tap on it goes to the click listener)
 * and the views added to it, e.g. the menu sheet. It lives in the window's root view.
 */
public class FloatViewManager {
    /**
     * Lives across windows: refresh() moves it from an old root view to the current one.
     */
    private final FrameLayout layer;
    /**
     * Added first, so every view added later draws above it and gets touches first.
     */
    private final View mask;
    /**
     * Only its RGB part is used by setMaskAlpha().
     */
    private int maskColor = Color.BLACK;

    public FloatViewManager(Context context) {
        layer = new FrameLayout(context);
        mask = new View(context);
        layer.addView(mask, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The mask starts fully transparent, so the layer shows nothing until an alpha is set.
        setMaskAlpha(0);
    }

    public void setMaskColor(int color) {
        maskColor = color;
        mask.setBackgroundColor(color);
    }

    /** alpha 0..255 of the mask colour. */
    public void setMaskAlpha(int alpha) {
        // Keeps the stored colour's RGB and replaces its alpha, clamped to 0..255. For example,
        // black with alpha 128 gives 0x80000000, and 300 is treated as 255.
        mask.setBackgroundColor((maskColor & 0x00ffffff) | (Math.max(0, Math.min(255, alpha)) << 24));
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mask.setOnClickListener(listener);
    }

    public void addView(View view, FrameLayout.LayoutParams lp) {
        // A view can have one parent only, so it is taken out of any previous parent before being
        // added here.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        layer.addView(view, lp);
    }

    public void updateView(View view, FrameLayout.LayoutParams lp) {
        // Views that are not direct children of the layer are left alone.
        if (view.getParent() == layer) {
            layer.updateViewLayout(view, lp);
        }
    }

    /** Puts the layer into the current window's root view (once per window) and lays it out. */
    public void refresh() {
        View root = MainWindowProvider.getInstance().getRootView();
        // Nothing is moved when the root view is missing or not a ViewGroup, or when the layer is
        // already inside it.
        if (root instanceof ViewGroup && layer.getParent() != root) {
            if (layer.getParent() instanceof ViewGroup) {
                ((ViewGroup) layer.getParent()).removeView(layer);
            }
            ((ViewGroup) root).addView(layer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // Runs every time, so a layer that is already in place is laid out again.
        layer.requestLayout();
    }

    public void setVisibility(int visibility) {
        layer.setVisibility(visibility);
    }

    /** Shows the layer above everything else in the window, e.g. above a hint bubble. */
    public void showFloatView() {
        refresh();
        layer.setVisibility(View.VISIBLE);
        // Moves the layer to the end of the root's child order, so it draws above views added
        // after it.
        layer.bringToFront();
    }
}
