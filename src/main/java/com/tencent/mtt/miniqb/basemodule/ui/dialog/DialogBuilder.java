/*
 * Collects the message, button texts, positive style and one listener, and create turns them into
 * a new ConfirmDialog on each call; a button whose text was never set stays hidden.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.view.View;

import com.tencent.mtt.miniqb.basemodule.env.AppContext;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.base.BaseDialog;

/**
 * Builds a ConfirmDialog with a positive (id 100) and a negative (id 101) button. A click closes
 * the dialog and is handed to the click listener with the button's view; nothing else closes it
 * (not the back key), so the listener hears every close. The dialog is made on the application
 * context, as the builder is given none.
 */
public class DialogBuilder {
    public static final int ID_POSITIVE = 100;
    public static final int ID_NEGATIVE = 101;

    private String message;
    private String positiveText;
    private String negativeText;
    private int positiveStyle;
    private View.OnClickListener listener;

    /** The dialog shows no title bar; its one caller gives none. */
    public void setTitle(String title) {
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** style 1 draws the button as the default (highlighted) choice. */
    public void setPositiveButton(String text, int style) {
        positiveText = text;
        positiveStyle = style;
    }

    public void setNegativeButton(String text) {
        negativeText = text;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public BaseDialog create() {
        final ConfirmDialog dialog = new ConfirmDialog(AppContext.getAppContext(), 0, false);
        dialog.setMessage(message);
        // One shared listener serves both buttons. It dismisses first and then passes on the
        // clicked view, so the caller tells the buttons apart by v.getId().
        View.OnClickListener click = new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
        if (negativeText != null) {
            dialog.setNegativeButton(negativeText, click);
        }
        if (positiveText != null) {
            // Any style other than 1 gives the same dark grey as the negative button.
            dialog.setPositiveButton(positiveText, positiveStyle == 1 ? 0xff4c9afa : 0xff333333, click);
        }
        // Ids are set even on hidden buttons; getId() returns 101 for the left button and 100 for
        // the right one in the listener.
        dialog.buttons[0].setId(ID_NEGATIVE);
        dialog.buttons[1].setId(ID_POSITIVE);
        return dialog;
    }
}
