/*
 * Builds a horizontal bar in code: a message that takes the free width and an install button that
 * wraps its label. The text is set through setText(), the click handler through
 * setOnInstallClickListener(), and showBanner()/hideBanner() switch between VISIBLE and GONE.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.utils.UiUtils;

/**
 * A thin banner over the page: "new version" text and an install button. Hidden until
 * showBanner().
 */
public class UpdateBanner extends LinearLayout {
    private final TextView textView;
    private final TextView installButton;

    public UpdateBanner(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xfffff4d6);
        // Padding is 8 dp converted to pixels; the left side gets twice that.
        int pad = UiUtils.dipToPx(8);
        setPadding(pad * 2, pad, pad, pad);

        textView = new TextView(context);
        textView.setTextColor(0xff5a4a1e);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        // Width 0 with weight 1 lets the message take all the width the button leaves, so long
        // text wraps instead of pushing the button out.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        installButton = new TextView(context);
        installButton.setText("安装");
        installButton.setTextColor(Color.WHITE);
        installButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        installButton.setBackgroundColor(0xff4c9afa);
        installButton.setPadding(pad * 2, pad / 2, pad * 2, pad / 2);
        addView(installButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // GONE, not INVISIBLE, so the hidden banner takes no space in the page layout.
        setVisibility(View.GONE);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setOnInstallClickListener(View.OnClickListener listener) {
        installButton.setOnClickListener(listener);
    }

    public void showBanner() {
        setVisibility(View.VISIBLE);
    }

    public void hideBanner() {
        setVisibility(View.GONE);
    }
}
