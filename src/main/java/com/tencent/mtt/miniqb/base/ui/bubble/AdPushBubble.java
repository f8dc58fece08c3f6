/*
 * Shows a centred, padded text bubble, placed by getBubbleLayoutParams at the bottom centre of a
 * FrameLayout, 16 dp up. One Runnable instance handles the timed hide, and both show() and hide()
 * remove it, so only the newest showBubble(2, ...) timer can fire. getWebEvaluator hands out an
 * evaluator that runs scripts in whichever tab is current at the moment it is called.
 */
package com.tencent.mtt.miniqb.base.ui.bubble;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.MiniQbController;
import com.tencent.mtt.miniqb.base.PageItem;
import com.tencent.mtt.miniqb.base.WebTabManager;
import com.tencent.mtt.miniqb.base.ui.MainWindowProvider;
import com.tencent.mtt.miniqb.base.ui.adpush.WebEvaluator;
import com.tencent.mtt.miniqb.utils.UiUtils;

/**
 * The hint bubble over the bottom of the page content. showBubble(2, text) shows a hint that
 * hides itself after 3 s; show() shows the last text until hide(). A tap hides it.
 */
public class AdPushBubble extends TextView {
    public static final int HIDE_DELAY_MS = 3000;
    /**
     * Kept as a field so that removeCallbacks finds this exact instance posted earlier.
     */
    private final Runnable autoHide = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public AdPushBubble(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        int pad = UiUtils.dipToPx(10);
        setPadding(pad * 2, pad, pad * 2, pad);
        setVisibility(View.GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        refreshTheme();
    }

    public FrameLayout.LayoutParams getBubbleLayoutParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = UiUtils.dipToPx(16);
        return lp;
    }

    /** type 2 is a hint that goes away by itself; other types stay until hide(). */
    public void showBubble(int type, String text) {
        setText(text);
        show();
        // Example: showBubble(2, a) and then showBubble(0, b) within 3 s leaves b on screen,
        // because show() cancelled the pending hide from a.
        if (type == 2) {
            postDelayed(autoHide, HIDE_DELAY_MS);
        }
    }

    public void show() {
        removeCallbacks(autoHide);
        setAlpha(1f);
        setVisibility(View.VISIBLE);
        // Raises the bubble above its siblings in the parent so views added later don't cover it.
        bringToFront();
    }

    public void hide() {
        removeCallbacks(autoHide);
        setVisibility(View.GONE);
    }

    public void refreshTheme() {
        boolean day = MainWindowProvider.getInstance().isDayMode();
        setBackgroundColor(day ? 0xee333333 : 0xee1b1e22);
        setTextColor(day ? 0xffffffff : 0xff8a9099);
    }

    /** Runs script in the page the bubble is over (the current tab). */
    public WebEvaluator getWebEvaluator() {
        return new WebEvaluator() {
            @Override
            public void evaluate(String script) {
                // The manager and page are looked up on each call, not when the evaluator was
                // made; with no manager or no current page, the script is dropped.
                WebTabManager mgr = MiniQbController.getInstance().getMiniQbHelper();
                PageItem page = mgr != null ? mgr.getCurrentPage() : null;
                if (page != null) {
                    page.loadUrl(script);
                }
            }
        };
    }
}
