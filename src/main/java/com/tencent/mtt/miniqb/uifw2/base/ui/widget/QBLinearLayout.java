/*
 * A LinearLayout that stores the last image id and colour key given to setBackgroundIds, so that
 * onSkinChanged can run QBView.applyBackground again and take the theme's current colour.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class QBLinearLayout extends LinearLayout {
    /**
     * These stay NONE and null until setBackgroundIds runs, so onSkinChanged changes nothing
     * before then.
     */
    private int backgroundImageId = WidgetConstants.NONE;
    private String backgroundColorKey = null;

    public QBLinearLayout(Context context) {
        super(context);
    }

    public void setBackgroundIds(int imageId, String colorKey) {
        backgroundImageId = imageId;
        backgroundColorKey = colorKey;
        QBView.applyBackground(this, imageId, colorKey);
    }

    /** Re-reads the theme background after a skin change. */
    public void onSkinChanged() {
        QBView.applyBackground(this, backgroundImageId, backgroundColorKey);
    }
}
