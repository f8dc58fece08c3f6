/*
 * A two-button ButtonDialog with the negative button at index 0 and the positive one at index 1,
 * cancelability set at construction, and a day/night colour switch.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * A message with a negative (left) and a positive (right) button.
 */
public class ConfirmDialog extends ButtonDialog {
    public ConfirmDialog(Context context, int theme, boolean cancelable) {
        super(context, theme, 2);
        setCancelable(cancelable);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        addButton(0, text, 0xff333333, listener);
    }

    public void setPositiveButton(String text, int textColor, View.OnClickListener listener) {
        addButton(1, text, textColor, listener);
    }

    /** Night mode gives a dark dialog with light text. */
    public void setDayMode(boolean dayMode) {
        ((GradientDrawable) root.getBackground()).setColor(dayMode ? 0xffffffff : 0xff2b2b2b);
        // Button text colours are left as they were set; only the background and the message
        // colour change.
        messageView.setTextColor(dayMode ? 0xff333333 : 0xffaaaaaa);
    }
}
