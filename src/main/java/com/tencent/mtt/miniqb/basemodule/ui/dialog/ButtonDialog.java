/*
 * Builds its whole layout in code: a rounded white root holds a padded body with the message, then
 * a horizontal bar of buttons. The number of buttons is fixed at construction, and each one starts
 * hidden with a listener that only dismisses; addButton makes a button visible and may swap that
 * listener. Subclasses extend the layout through the protected views.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.ui.dialog.base.BaseDialog;

/**
 * A message above a row of buttons. A button calls its listener when clicked; a button given
 * no listener closes the dialog.
 */
public class ButtonDialog extends BaseDialog {
    /**
     * Subclasses insert views into root and body, so the order of children in these layouts
     * decides what appears above what.
     */
    protected final LinearLayout root;
    protected final LinearLayout body;
    protected final TextView messageView;
    /**
     * Indexed 0 to buttonCount-1; addButton with any other index throws.
     */
    protected final TextView[] buttons;
    protected final float density;
    private View anchor;

    public ButtonDialog(Context context, int buttonCount) {
        this(context, 0, buttonCount);
    }

    protected ButtonDialog(Context context, int theme, int buttonCount) {
        super(context, theme);
        // Window features must be requested before setContentView, so this comes before the
        // content is built.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        density = context.getResources().getDisplayMetrics().density;
        int padding = dp(20);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xffffffff);
        background.setCornerRadius(dp(6));
        root.setBackground(background);

        body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(padding, padding, padding, padding);
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setTextColor(0xff333333);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        messageView.setGravity(Gravity.CENTER);
        messageView.setVisibility(View.GONE);
        body.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttons = new TextView[buttonCount];
        for (int i = 0; i < buttonCount; i++) {
            TextView button = new TextView(context);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            button.setTextColor(0xff333333);
            button.setVisibility(View.GONE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            buttons[i] = button;
            // Each button has width 0 and weight 1, so the visible buttons share the row equally
            // and a lone visible button takes all of it.
            buttonBar.addView(button, new LinearLayout.LayoutParams(0, dp(48), 1.0f));
        }
        root.addView(buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        // A transparent window background lets the rounded corners of root show instead of the
        // window's own background.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    protected int dp(float value) {
        // Adds 0.5 before truncating, so values round to the nearest pixel: 7 dp at density 1.5 is
        // 10.5, which gives 11.
        return (int) (value * density + 0.5f);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        // The message stays hidden until set, and once set it is shown even for a null or empty
        // text.
        messageView.setVisibility(View.VISIBLE);
    }

    /** A dialog that is not dismissible closes only through its buttons. */
    public void setDismissible(boolean dismissible) {
        setCancelable(dismissible);
        setCanceledOnTouchOutside(dismissible);
    }

    public void addButton(int index, String text, int color, final View.OnClickListener listener) {
        TextView button = buttons[index];
        button.setText(text);
        button.setTextColor(color);
        button.setVisibility(View.VISIBLE);
        // A listener replaces the default dismiss, so it must close the dialog itself if the
        // dialog should close; null keeps whatever listener the button already has.
        if (listener != null) {
            button.setOnClickListener(listener);
        }
    }

    /** A button that only closes the dialog. */
    public void setButton(int index, String text) {
        addButton(index, text, 0xff333333, null);
    }

    /** The dialog's window is attached to the anchor view's window (for a non-activity context). */
    public void setAnchor(View anchor) {
        this.anchor = anchor;
    }

    @Override
    public void show() {
        // Only an anchor that is already attached to a window has a token; otherwise the default
        // attributes are used. The token must be set before super.show adds the window.
        if (anchor != null && anchor.getWindowToken() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.token = anchor.getWindowToken();
            getWindow().setAttributes(params);
        }
        super.show();
    }
}
