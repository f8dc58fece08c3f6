/*
 * A FrameLayout base for the page holders; subclasses decide how setCurrentPage swaps which child
 * page is shown.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A view that holds the pages of the mid page and shows one of them at a time.
 */
public abstract class PageContainerBase extends FrameLayout {
    public PageContainerBase(Context context) {
        super(context);
    }

    public abstract void setCurrentPage(int index);
}
