/*
 * Maps a small type number to one of four standard Android interpolators, which animators read
 * through getInterpolator.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.animation;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * The pace of an animation: 0 linear, 1 decelerating, 2 accelerating, 3 both.
 */
public class AnimatorOption {
    /**
     * Built once in the constructor and shared by every animation given this option.
     */
    final TimeInterpolator interpolator;

    public AnimatorOption(int type) {
        switch (type) {
            case 1: interpolator = new DecelerateInterpolator(); break;
            case 2: interpolator = new AccelerateInterpolator(); break;
            case 3: interpolator = new AccelerateDecelerateInterpolator(); break;
            // Any other number, such as -1 or 4, falls back to a linear pace.
            default: interpolator = new LinearInterpolator(); break;
        }
    }

    public TimeInterpolator getInterpolator() {
        return interpolator;
    }
}
