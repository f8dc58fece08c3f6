/*
 * Places up to three views in a FrameLayout, one per slot, aligned left, centred or right, and
 * always centred vertically.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A bar with three slots: 1 left, 2 centre, 4 right. Each slot holds one view.
 */
public class TitleBar extends FrameLayout {
    private final View[] items = new View[3];

    public TitleBar(Context context) {
        super(context);
    }

    public void setItemView(View view, int slot) {
        // Any slot other than 1 or 2 maps to the right-hand index, not only 4.
        int index = slot == 1 ? 0 : slot == 2 ? 1 : 2;
        // The old view is removed first, so passing a null view simply empties the slot.
        if (items[index] != null) {
            removeView(items[index]);
        }
        items[index] = view;
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams given = view.getLayoutParams();
        // Margins from margin-aware params are kept; other views wrap their width and fill the
        // bar's height.
        FrameLayout.LayoutParams params = given instanceof MarginLayoutParams
                ? new FrameLayout.LayoutParams((MarginLayoutParams) given)
                : new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.gravity = (index == 0 ? Gravity.LEFT : index == 1 ? Gravity.CENTER_HORIZONTAL : Gravity.RIGHT) | Gravity.CENTER_VERTICAL;
        addView(view, params);
    }
}
