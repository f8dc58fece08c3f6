/*
 * Moves a tab's view in and out of this FrameLayout, at full size. Showing it also puts it on top
 * of the other tab views.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.PageItem;

/**
 * Hosts the views of page tabs: a shown tab's view is in the container and on top, a hidden tab's
 * view is taken out.
 */
public class TabContainer extends FrameLayout {
    public TabContainer(Context context) {
        super(context);
    }

    public void showTab(PageItem page) {
        View view = page.getView();
        // A view already here is not added again; one held by another parent is taken out first,
        // since a view can have only one parent.
        if (view.getParent() != this) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // Moves the view to the end of the child order, so it draws over the other tabs still in
        // the container.
        view.bringToFront();
    }

    public void hideTab(PageItem page) {
        View view = page.getView();
        // Views held by some other parent are left where they are.
        if (view.getParent() == this) {
            removeView(view);
        }
    }
}
