package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.env.AppContext;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.base.BaseDialog;

/**
 * Builds a message dialog with a positive (id 100) and a negative (id 101) button. A click closes
 * the dialog and is handed to the click listener with the button's view. The dialog is made on the
 * application context, as the builder is given none.
 */
public class DialogBuilder {
    public static final int ID_POSITIVE = 100;
    public static final int ID_NEGATIVE = 101;

    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private int positiveStyle;
    private View.OnClickListener listener;

    public void setTitle(String title) {
        this.title = title;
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
        Context context = AppContext.getAppContext();
        final BaseDialog dialog = new BaseDialog(context);
        if (TextUtils.isEmpty(title)) {
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        } else {
            dialog.setTitle(title);
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.BLACK);
        root.addView(text);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.RIGHT);
        root.addView(buttons);
        View.OnClickListener click = new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
        addButton(buttons, negativeText, ID_NEGATIVE, Color.DKGRAY, click);
        addButton(buttons, positiveText, ID_POSITIVE, positiveStyle == 1 ? Color.BLUE : Color.DKGRAY, click);
        dialog.setContentView(root);
        return dialog;
    }

    private static void addButton(LinearLayout parent, String text, int id, int color, View.OnClickListener click) {
        if (text == null) {
            return;
        }
        Button button = new Button(parent.getContext());
        button.setId(id);
        button.setText(text);
        button.setTextColor(color);
        button.setOnClickListener(click);
        parent.addView(button);
    }
}
