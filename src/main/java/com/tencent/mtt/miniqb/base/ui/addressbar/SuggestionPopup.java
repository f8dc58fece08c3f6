/*
 * A process-wide single holder of the suggestion PopupWindow; isShowing and dismiss both treat a
 * null window as nothing shown.
 */
package com.tencent.mtt.miniqb.base.ui.addressbar;

import android.widget.PopupWindow;

/**
 * The address-bar suggestion list under the top bar (one at a time).
 */
public class SuggestionPopup {
    private static SuggestionPopup instance = null;
    private PopupWindow window = null;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized SuggestionPopup getInstance() {
        if (instance == null) {
            instance = new SuggestionPopup();
        }
        return instance;
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    public void dismiss() {
        if (window != null) {
            window.dismiss();
            window = null;
        }
    }
}
