/*
 * Adds the content view to the container at bottom centre, raised from the bottom by a share of
 * the screen height, and posts its removal after a delay chosen from the duration flag.
 */
package com.tencent.mtt.miniqb.basemodule.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows a tip view at the bottom of a container for a while, then removes it.
 */
public class TipsPopup {
    private final ViewGroup container;
    private final View content;

    public TipsPopup(ViewGroup container, View content) {
        this.container = container;
        this.content = content;
    }

    /** duration 0 shows the tip for 2 s, any other value for 3.5 s (like Toast). */
    public void show(int duration) {
        // A view can have only one parent, so it is detached first; otherwise addView would throw.
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // One eighth of the screen height, e.g. 240 px on a screen 1920 px tall.
        params.bottomMargin = content.getResources().getDisplayMetrics().heightPixels / 8;
        container.addView(content, params);
        content.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeView(content);
            }
        }, duration == 0 ? 2000 : 3500);
    }
}
