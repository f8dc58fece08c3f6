/*
 * Holds a row's content view and the flags RecyclerViewBase checks before forwarding long-click
 * and selection events to the adapter's listener; all three flags start true, so every event is
 * forwarded until a setter turns one off.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview;

import android.view.View;

/**
 * One row of a RecyclerViewBase: its content view and what the row reports to the item
 * listener.
 */
public class ViewHolderWrapper {
    public View contentView;
    int viewType;
    boolean longClickable = true;
    boolean selectable = true;
    boolean stateNotified = true;

    /** When false a long press on the row does not reach onItemLongClick. */
    public void setLongClickable(boolean longClickable) {
        this.longClickable = longClickable;
    }

    /** When false the row's selection does not reach onItemSelected. */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /** When false the row's pressed state does not reach onItemStateChanged. */
    public void setStateNotified(boolean stateNotified) {
        this.stateNotified = stateNotified;
    }
}
