/*
 * Sets text colours from theme keys that are looked up once, at call time, so a skin change shows
 * only after a setter runs again.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;

import com.tencent.mtt.miniqb.basemodule.ui.skin.SkinResources;

/**
 * A text view coloured by theme keys.
 */
public class ThemeTextView extends QBTextView {
    public ThemeTextView(Context context) {
        super(context);
    }

    public void setTextColorKey(String colorKey) {
        setTextColor(SkinResources.getColor(colorKey));
    }

    /** The second key colours the text while the view is pressed or selected. */
    public void setTextColorKeys(String normalKey, String pressedKey) {
        setTextColor(pressedColors(normalKey, pressedKey));
    }

    static ColorStateList pressedColors(String normalKey, String pressedKey) {
        int pressed = SkinResources.getColor(pressedKey);
        // A ColorStateList uses the first row that matches, so pressed or selected get the pressed
        // colour, and the empty set, which must stay last, catches every other state.
        return new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_selected}, {}},
                new int[]{pressed, pressed, SkinResources.getColor(normalKey)});
    }
}
