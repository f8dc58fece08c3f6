/*
 * Watches touches itself and tells a tap from a drag by the system touch slop. The button moves
 * only in a drag, and relayout() keeps it inside the parent size given to setParentSize(). A tap
 * goes through performClick(), which leaves full screen on the MidPageView only when that view
 * reports full screen. Placement waits until both the parent size and the button's own size are
 * known.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The floating button shown in full-screen mode. A tap leaves full screen; a drag moves it, and
 * it always stays inside its parent (bottom right at first).
 */
public class FullscreenButton extends View {
    private final MidPageView midPageView;
    /**
     * Zero until setParentSize() is called; relayout() does nothing while either side is zero.
     */
    private int parentWidth = 0;
    private int parentHeight = 0;
    /**
     * Set after the first placement, so the bottom-right default is used once and later relayouts
     * only clamp.
     */
    private boolean placed = false;
    /**
     * Offset from the button's left edge to the finger at touch-down, so the button keeps the same
     * grip while moving.
     */
    private float downX;
    private float downY;
    /**
     * Stays true until the next ACTION_DOWN once the slop is passed, so a drag that ends near its
     * start is not taken as a tap.
     */
    private boolean dragging = false;

    public FullscreenButton(Context context, MidPageView midPageView) {
        super(context);
        this.midPageView = midPageView;
        setClickable(true);
    }

    public void setParentSize(int width, int height) {
        parentWidth = width;
        parentHeight = height;
        relayout();
    }

    /** Puts the button back inside the parent; the first placement is the bottom-right corner. */
    public void relayout() {
        // Before the first layout the measured size is 0, so the size in the layout params is
        // used; a WRAP_CONTENT or MATCH_PARENT param is negative and blocks placement.
        int w = getWidth() > 0 ? getWidth() : (getLayoutParams() != null ? getLayoutParams().width : 0);
        int h = getHeight() > 0 ? getHeight() : (getLayoutParams() != null ? getLayoutParams().height : 0);
        if (parentWidth <= 0 || parentHeight <= 0 || w <= 0 || h <= 0) {
            return;
        }
        if (!placed) {
            // The first spot is half a button in from the right edge and two buttons up from the
            // bottom. For example, a 120x120 button in a 1080x1920 parent lands at (900, 1560).
            setX(parentWidth - w * 3 / 2);
            setY(parentHeight - h * 3);
            placed = true;
        }
        // Clamps into [0, parent - size] on each axis. With those numbers x stays between 0 and
        // 960, so the button never leaves the parent.
        setX(Math.max(0, Math.min(getX(), parentWidth - w)));
        setY(Math.max(0, Math.min(getY(), parentHeight - h)));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // getRawX/Y are screen coordinates; subtracting the current position gives a grip
                // offset that the screen origin does not change.
                downX = event.getRawX() - getX();
                downY = event.getRawY() - getY();
                dragging = false;
                setPressed(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = event.getRawX() - downX;
                float y = event.getRawY() - downY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // The first move must take the button more than the slop from where it is; after
                // that every move follows the finger.
                if (dragging || Math.abs(x - getX()) > slop || Math.abs(y - getY()) > slop) {
                    dragging = true;
                    setX(x);
                    setY(y);
                    relayout();
                }
                return true;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                // Only a touch that never became a drag counts as a click.
                if (!dragging) {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // A click outside full screen does nothing beyond the standard click handling, yet is
        // still reported as handled.
        if (midPageView.isFullScreen()) {
            midPageView.toggleFullScreen();
        }
        return true;
    }
}
