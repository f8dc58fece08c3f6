/*
 * A plain View that takes its background from an image id or a theme key, plus the static
 * applyBackground that the layouts and buttons in this package reuse.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;
import com.tencent.mtt.miniqb.basemodule.ui.skin.SkinResources;

/**
 * A plain view (dividers, lines) whose background can come from the theme.
 */
public class QBView extends View {
    public QBView(Context context) {
        super(context);
    }

    public void setBackgroundIds(int imageId, String colorKey) {
        applyBackground(this, imageId, colorKey);
    }

    /** An image id other than NONE wins; otherwise the colour of colorKey fills the view. */
    static void applyBackground(View view, int imageId, String colorKey) {
        // Without loaded Resources the image is skipped and the colour key is tried; with neither,
        // the existing background is left untouched.
        if (imageId != WidgetConstants.NONE && ResourceLoader.getResources() != null) {
            view.setBackground(ResourceLoader.getResources().getDrawable(imageId, null));
        } else if (colorKey != null) {
            view.setBackgroundColor(SkinResources.getColor(colorKey));
        }
    }
}
