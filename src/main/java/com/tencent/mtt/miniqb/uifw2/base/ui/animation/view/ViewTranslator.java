/*
 * Sets a view's vertical offset at once, with no animation.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.animation.view;

import android.view.View;

public class ViewTranslator {
    public static void setTranslationY(View view, float y) {
        view.setTranslationY(y);
    }
}
