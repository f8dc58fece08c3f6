/*
 * Extends ButtonDialog's layout. A banner is inserted above everything in root, a header row with
 * icon and title goes above the message in body, and two small text lines are added below the
 * message. Every optional part starts hidden, and each setter shows it only when given something
 * to show. The buttons come preset: cancel only dismisses, and the blue confirm button also
 * dismisses until a listener replaces that.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The upgrade/download offer: an optional banner, icon and title, the text, a network tip and a
 * hint line, then cancel (button 0) and confirm (button 1).
 */
public class DownloadDialog extends ButtonDialog {
    private final ImageView bannerView;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView networkTipView;
    private final TextView hintView;
    private Bundle extras;

    public DownloadDialog(Context context, int theme) {
        super(context, theme, 2);
        bannerView = new ImageView(context);
        bannerView.setAdjustViewBounds(true);
        bannerView.setVisibility(View.GONE);
        // Index 0 of root puts the banner before the body, at the very top of the dialog.
        root.addView(bannerView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(context);
        iconView.setVisibility(View.GONE);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(40), dp(40));
        iconParams.rightMargin = dp(12);
        header.addView(iconView, iconParams);
        titleView = new TextView(context);
        titleView.setTextColor(0xff333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerParams.bottomMargin = dp(12);
        // Index 0 of body puts the header above the message view, which ButtonDialog added first.
        body.addView(header, 0, headerParams);

        // smallText appends to body, so the network tip comes right after the message and the hint
        // after the tip.
        networkTipView = smallText(context, 0xfff44837);
        hintView = smallText(context, 0xff999999);
        setButton(0, "取消");
        addButton(1, "升级", 0xff4c9afa, null);
    }

    private TextView smallText(Context context, int color) {
        TextView view = new TextView(context);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(8);
        body.addView(view, params);
        return view;
    }

    private static void showText(TextView view, String text) {
        view.setText(text);
        // null and "" both hide the line, so calling a setter with either also clears the line.
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setBanner(Drawable banner) {
        bannerView.setImageDrawable(banner);
        bannerView.setVisibility(banner == null ? View.GONE : View.VISIBLE);
    }

    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
        iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
    }

    public void setTitle(String title, int gravity) {
        showText(titleView, title);
        titleView.setGravity(gravity);
    }

    public void setContent(String content, int gravity) {
        setMessage(content);
        messageView.setGravity(gravity);
    }

    public void setNetworkTip(String tip) {
        showText(networkTipView, tip);
    }

    public void setHintText(String hint) {
        showText(hintView, hint);
    }

    /** The caller's stat keys for this offer. */
    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    /** A forced update has no cancel button and cannot be dismissed. */
    public void setForceUpdate(boolean forceUpdate) {
        // With cancel gone, confirm spans the whole row; not dismissible means the back key and
        // outside touches do nothing, which leaves confirm as the only control.
        buttons[0].setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
        setDismissible(!forceUpdate);
    }

    public void setConfirmButtonText(String text) {
        buttons[1].setText(text);
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        // Replaces the default dismiss, so the dialog stays open after a confirm click unless this
        // listener closes it.
        buttons[1].setOnClickListener(listener);
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        // Replacing cancel's listener likewise drops its automatic dismiss.
        buttons[0].setOnClickListener(listener);
    }
}
