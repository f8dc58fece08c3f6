/*
 * A thin builder over View.animate(): each setter forwards to the view's animator and returns
 * this, and start launches the animation.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.animation.view;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.tencent.mtt.miniqb.uifw2.base.ui.animation.AnimatorOption;

/**
 * Chained view animation. Settings live in the view's own ViewPropertyAnimator, so a second
 * animate(view) call continues the same setup (duration, pace, actions) until start().
 */
public class ViewAnimator {
    private final ViewPropertyAnimator animator;

    private ViewAnimator(View view) {
        animator = view.animate();
    }

    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    public ViewAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public ViewAnimator setOption(AnimatorOption option) {
        animator.setInterpolator(option.getInterpolator());
        return this;
    }

    public ViewAnimator setStartAction(Runnable action) {
        // Start and end actions apply only to the next animation that runs.
        animator.withStartAction(action);
        return this;
    }

    public ViewAnimator setEndAction(Runnable action) {
        animator.withEndAction(action);
        return this;
    }

    public ViewAnimator translateTo(float y) {
        // translationY sets an absolute target, not an offset, so translateTo(0) returns the view
        // to its laid-out place. Once a property is set, the view's animator also starts by itself
        // on a later frame if start has not been called.
        animator.translationY(y);
        return this;
    }

    public void start() {
        animator.start();
    }
}
