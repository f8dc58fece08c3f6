/*
 * Adds or removes a fixed-text footer under the list, building it at most once while loading more
 * is enabled.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A RecyclerViewBase with an optional "loading more" footer.
 */
public class RecyclerListView extends RecyclerViewBase {
    private TextView loadingFooter;

    public RecyclerListView(Context context, boolean scrollBarEnabled, boolean loadingMoreEnabled) {
        super(context);
        setVerticalScrollBarEnabled(scrollBarEnabled);
        setLoadingMoreEnabled(loadingMoreEnabled);
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        // Calling with the current state again does nothing; disabling discards the view, so
        // enabling again builds a new one.
        if (enabled && loadingFooter == null) {
            loadingFooter = new TextView(getContext());
            loadingFooter.setGravity(Gravity.CENTER);
            loadingFooter.setText("正在加载...");
            // The footer is added with no data and as not selectable, so it cannot be chosen as an
            // item.
            addFooterView(loadingFooter, null, false);
        } else if (!enabled && loadingFooter != null) {
            removeFooterView(loadingFooter);
            loadingFooter = null;
        }
    }
}
