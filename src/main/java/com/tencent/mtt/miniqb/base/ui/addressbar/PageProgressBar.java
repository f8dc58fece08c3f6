/*
 * Drives a thin horizontal progress line through three load states set by setProcessState: a 5%
 * start, a three-second creep towards 90%, and a jump to full followed by hiding. Each state
 * change first cancels any running creep animator so two states never move the bar at once, and
 * the delayed hide checks the state again before acting.
 */
package com.tencent.mtt.miniqb.base.ui.addressbar;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

/**
 * The load progress line under the top bar. States: 0 started, 2 loading (creeps towards 90%),
 * 1 finished (fills, then hides; it rests full).
 */
public class PageProgressBar extends ProgressBar {
    /**
     * Starts at 1, matching the full, hidden bar the constructor sets up.
     */
    private byte processState = 1;
    private ObjectAnimator animator = null;

    public PageProgressBar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
        setProgress(100);
        setVisibility(View.GONE);
    }

    public byte getProcessState() {
        return processState;
    }

    public void setProcessState(byte state) {
        processState = state;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (state == 0) {
            setProgress(5);
            setVisibility(View.VISIBLE);
        } else if (state == 2) {
            setVisibility(View.VISIBLE);
            // The creep runs from wherever the bar stands now, so after state 0 it animates the
            // progress property from 5 to 90 over 3000 ms.
            animator = ObjectAnimator.ofInt(this, "progress", getProgress(), 90);
            animator.setDuration(3000);
            animator.start();
        } else {
            setProgress(100);
            // The hide waits 300 ms so the full bar is seen; if a new load has set state 0 or 2 in
            // that time, the check below keeps the bar visible.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (processState == 1) {
                        setVisibility(View.GONE);
                    }
                }
            }, 300);
        }
    }
}
