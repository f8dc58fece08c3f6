/*
 * Draws the image normally, then paints the badge on top in onDraw; each setter stores its value
 * and invalidates, so the badge is redrawn on the next frame.
 */
package com.tencent.mtt.miniqb.basemodule.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * An icon with a red badge at its top right: a dot, or a count when one is set.
 */
public class BadgeImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int badgeOffset = 0;
    private boolean showBadge = false;
    private int badgeCount = 0;

    public BadgeImageView(Context context) {
        super(context);
    }

    /** How far the badge sits in from the top right corner, in px. */
    public void setBadgeOffset(int px) {
        badgeOffset = px;
        invalidate();
    }

    public void setShowBadge(boolean show) {
        showBadge = show;
        invalidate();
    }

    public void setBadgeCount(int count) {
        badgeCount = count;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showBadge) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // A count needs room for digits, so that badge has an 8 dp radius, otherwise a 4 dp dot is
        // drawn; a zero or negative count draws the dot.
        float radius = (badgeCount > 0 ? 8 : 4) * density;
        // E.g. width 100 px, density 2, offset 0 and a count set: radius 16, so the centre is at
        // (84, 16).
        float cx = getWidth() - badgeOffset - radius;
        float cy = badgeOffset + radius;
        paint.setColor(0xfff44837);
        canvas.drawCircle(cx, cy, radius, paint);
        if (badgeCount > 0) {
            paint.setColor(0xffffffff);
            paint.setTextSize(10 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            String text = badgeCount > 99 ? "99+" : String.valueOf(badgeCount);
            // ascent is negative, so subtracting half of descent plus ascent centres the text
            // vertically on cy; counts above 99 show "99+".
            canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
