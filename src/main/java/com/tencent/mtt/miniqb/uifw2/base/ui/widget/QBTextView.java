/*
 * Overrides the one-argument setTextSize so its value is read as pixels instead of the platform's
 * scaled-pixel default; subclasses and their callers pass raw pixel sizes.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A text view whose one-argument setTextSize takes pixels, as the resource loader returns them.
 */
public class QBTextView extends TextView {
    public QBTextView(Context context) {
        super(context);
    }

    @Override
    public void setTextSize(float px) {
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }
}
