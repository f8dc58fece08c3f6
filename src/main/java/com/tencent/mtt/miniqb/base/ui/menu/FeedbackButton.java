/*
 * Draws the feedback menu button as an image anchored to its bottom right corner, with a day
 * bitmap loaded on creation and a night bitmap loaded the first time night mode is requested.
 * scaleToFit sizes the image to the largest size with the day bitmap's shape that fits a given
 * box.
 */
package com.tencent.mtt.miniqb.base.ui.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;

public class FeedbackButton extends FrameLayout {

    private Bitmap normalBitmap = null;
    private Bitmap nightBitmap = null;
    private ImageView imageView = null;
    private FrameLayout.LayoutParams imageParams = null;

    public FeedbackButton(Context context) {
        super(context);
        initView(context);
    }

    public FeedbackButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FeedbackButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Uses the day bitmap's size for both modes. Example: a 100x50 bitmap in a 60x60 box gives
     * scales 0.6 and 1.2; the smaller one, 0.6, yields a 60x30 image. The aspect ratio is kept, so
     * FIT_XY fills the view without distortion beyond rounding down.
     */
    public void scaleToFit(int width, int height) {
        int oriWidth = normalBitmap.getWidth();
        int oriHeight = normalBitmap.getHeight();
        float scaleX = width * 1.0f / oriWidth;
        float scaleY = height * 1.0f / oriHeight;
        float scaleFactor = Math.min(scaleX, scaleY);

        int w = (int) (oriWidth * scaleFactor);
        int h = (int) (oriHeight * scaleFactor);
        imageParams.width = w;
        imageParams.height = h;
        updateViewLayout(imageView, imageParams);
    }

    protected void initView(Context context) {
        normalBitmap = ResourceLoader.getBitmap("x5_midpage_menu_btn_feedback_normal");

        imageView = new ImageView(context);

        imageParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Keeps the image in the bottom right corner once scaleToFit shrinks it below the button's
        // size.
        imageParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        imageView.setImageBitmap(normalBitmap);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView, imageParams);
    }

    /**
     * The night bitmap is loaded once and then reused. If loading or setting it throws, the day
     * bitmap is shown instead.
     */
    public void setDayMode(boolean dayMode) {
        if (dayMode) {
            imageView.setImageBitmap(normalBitmap);
        } else {
            try {
                if (nightBitmap == null)
                    nightBitmap = ResourceLoader.getBitmap("x5_midpage_menu_btn_feedback_night");
                imageView.setImageBitmap(nightBitmap);
            } catch (Throwable t) {
                imageView.setImageBitmap(normalBitmap);
            }
        }

    }

}
