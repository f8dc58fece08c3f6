/*
 * Wraps an ObjectAnimator built with a single end value, so the animator reads the start value
 * from the target's getter when it runs.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.animation;

import android.animation.ObjectAnimator;

/**
 * Animates a bean property (setX/getX on the target) from its current value to an end value.
 */
public class PropertyAnimator {
    private final ObjectAnimator animator;

    private PropertyAnimator(ObjectAnimator animator) {
        this.animator = animator;
    }

    public static PropertyAnimator create(Object target, String property, PropertyEvaluator evaluator, Object endValue) {
        // property names a setter and getter pair on target, and evaluator computes each
        // in-between value.
        return new PropertyAnimator(ObjectAnimator.ofObject(target, property, evaluator, endValue));
    }

    public PropertyAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void start() {
        animator.start();
    }
}
