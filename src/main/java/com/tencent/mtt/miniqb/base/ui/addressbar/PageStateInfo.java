/*
 * A mutable holder of one page's load state, starting as loading.
 */
package com.tencent.mtt.miniqb.base.ui.addressbar;

/**
 * Load state of a page for the top bar: 0 while it loads (its URL is shown), 1 once its title is
 * known.
 */
public class PageStateInfo {
    public static final int STATE_LOADING = 0;
    public static final int STATE_TITLE = 1;

    public int state = STATE_LOADING;
}
