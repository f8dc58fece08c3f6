/*
 * A FrameLayout that sets its background once through QBView.applyBackground and keeps no ids to
 * apply again.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class QBFrameLayout extends FrameLayout {
    public QBFrameLayout(Context context) {
        super(context);
    }

    public void applyBackgroundIds(int imageId, String colorKey) {
        QBView.applyBackground(this, imageId, colorKey);
    }
}
