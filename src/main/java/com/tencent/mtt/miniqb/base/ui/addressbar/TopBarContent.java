/*
 * Lays out one horizontal row: an 18 dp icon, hidden until it is given a drawable, then a single
 * ellipsized line of text that fills the rest. The icon and text fields are package-visible, so
 * TopBar sets the text directly.
 */
package com.tencent.mtt.miniqb.base.ui.addressbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.utils.UiUtils;

/**
 * What the top bar shows: an icon (search or page) and one line of text (url or title).
 */
public class TopBarContent extends LinearLayout {
    final ImageView icon;
    final TextView text;

    TopBarContent(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = UiUtils.dipToPx(10);
        setPadding(pad, 0, pad, 0);

        icon = new ImageView(context);
        LayoutParams iconLp = new LayoutParams(UiUtils.dipToPx(18), UiUtils.dipToPx(18));
        iconLp.rightMargin = UiUtils.dipToPx(8);
        icon.setVisibility(View.GONE);
        addView(icon, iconLp);

        text = new TextView(context);
        text.setSingleLine(true);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // Zero width with weight 1 gives the text all the space left after the icon and padding;
        // long URLs are cut with an ellipsis at the end.
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
        // GONE rather than INVISIBLE also drops the icon's 8 dp margin, so the text starts right
        // at the left padding.
        icon.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
    }
}
