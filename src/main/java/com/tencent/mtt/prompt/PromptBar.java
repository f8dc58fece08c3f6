/*
 * A one-line title strip of grey 12dp text on white, centred and cut with an ellipsis at the end.
 */
package com.tencent.mtt.prompt;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.tencent.mtt.miniqb.utils.UiUtils;

/**
 * The thin title line shown instead of the top bar in the mid page's mode 1 (setText: the title).
 */
public class PromptBar extends TextView {
    /** text is shown first; hint is shown while the text is empty. */
    public PromptBar(Context context, String text, String hint) {
        super(context);
        // Single-line mode with an end ellipsis keeps the bar one row tall however long the title
        // is.
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        setTextColor(0xff666666);
        setBackgroundColor(Color.WHITE);
        int pad = UiUtils.dipToPx(6);
        // Example: 6dp vertical padding and 12dp on each side, converted to px once through
        // UiUtils.dipToPx.
        setPadding(pad * 2, pad, pad * 2, pad);
        setHint(hint);
        setText(text);
    }
}
