/*
 * Derives a text colour and a flat or rounded background from a style number, and in style 14
 * paints a blue bar across progress percent of the width, under the text. progress stays clamped
 * whatever the style and shows only while style is 14. After the view's own text is drawn, each
 * bound ClipTarget receives the canvas and its share of the width, split at the progress edge.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;

/**
 * A text button whose look is set by a style number, and which fills with download progress in
 * style 14. Two bound labels (a top one for the filled part and a base one for the rest) are
 * clipped at the progress edge, so the text changes colour there.
 *
 * Styles: 1 blue text, 3 dark text; 8 grey, 10 green, 12 red tags; 11 downloading, 13 idle
 * (filled blue), 14 progress.
 */
public class ProgressButton extends QBTextView {
    /** A label that draws only inside the rect it is given. */
    public interface ClipTarget {
        void setClipRect(Canvas canvas, Rect r);
    }

    private static final int BLUE = 0xff4c9afa;
    private int style = 1;
    private int progress = 0;
    private ClipTarget overlay;
    private ClipTarget base;
    private final Paint fill = new Paint();
    private final Rect clip = new Rect();

    public ProgressButton(Context context) {
        this(context, 1);
    }

    public ProgressButton(Context context, int style) {
        super(context);
        setGravity(Gravity.CENTER);
        setStyle(style);
    }

    public void setStyle(int style) {
        this.style = style;
        int text;
        int background;
        // Unknown styles, including 1, fall to the default of blue text on a transparent
        // background (colour 0); styles 8 and above also get 6 px rounded corners.
        switch (style) {
            case 8: text = 0xff888888; background = 0xffeeeeee; break;
            case 10: text = 0xff2ca94b; background = 0xffe3f5e7; break;
            case 12: text = 0xfff44837; background = 0xfffde5e3; break;
            case 11: text = BLUE; background = 0xffdde9fb; break;
            case 13: text = 0xffffffff; background = BLUE; break;
            case 14: text = BLUE; background = 0xffdde9fb; break;
            case 3: text = 0xff333333; background = 0; break;
            default: text = BLUE; background = 0; break;
        }
        setTextColor(text);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(background);
        shape.setCornerRadius(style >= 8 ? 6 : 0);
        setBackground(shape);
        invalidate();
    }

    public int getState() {
        return style;
    }

    public void setState(int state) {
        setStyle(state);
    }

    /** 0..100; shown while in style 14. */
    public void setProgress(int progress) {
        // Clamped, so -5 stores 0 and 130 stores 100.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void bindTextViews(ClipTarget overlay, ClipTarget base) {
        this.overlay = overlay;
        this.base = base;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: width 200 at progress 37 gives edge 74; multiplying before dividing keeps small
        // progress values from rounding to zero.
        int edge = getWidth() * progress / 100;
        // The bar is painted before super.onDraw so the text lands on top of it.
        if (style == 14) {
            fill.setColor(BLUE);
            canvas.drawRect(0, 0, edge, getHeight(), fill);
        }
        super.onDraw(canvas);
        if (overlay != null) {
            // Outside style 14 the overlay gets the whole view and base gets an empty rect at the
            // right edge, so only the overlay label shows.
            clip.set(0, 0, style == 14 ? edge : getWidth(), getHeight());
            overlay.setClipRect(canvas, clip);
        }
        if (base != null) {
            clip.set(style == 14 ? edge : getWidth(), 0, getWidth(), getHeight());
            base.setClipRect(canvas, clip);
        }
    }
}
