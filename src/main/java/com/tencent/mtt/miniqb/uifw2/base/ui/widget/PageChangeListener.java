package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

/**
 * Told of a paging view's scrolling and of page changes.
 */
public interface PageChangeListener {
    /**
     * Receives the start of a scroll, its progress, changes of scroll state, and page changes with
     * their step and cause.
     */
    void onScrollStart();

    void onScroll(float offset, int position);

    void onScrollStateChanged(int state);

    void onPageChanged(int diff, boolean byUser);
}
