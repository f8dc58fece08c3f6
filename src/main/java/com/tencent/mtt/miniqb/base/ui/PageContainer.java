/*
 * Switches its stacked children by visibility only. Children are never removed, so each keeps its
 * state while another is current.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.miniqb.base.PageContainerBase;

/**
 * Stacks the mid page's tab containers (index 0: the search page's) and shows the current one.
 */
public class PageContainer extends PageContainerBase {
    public PageContainer(Context context) {
        super(context);
    }

    @Override
    public void setCurrentPage(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            // Others become INVISIBLE, not GONE, so they keep their layout size; an out-of-range
            // index hides every child.
            getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
