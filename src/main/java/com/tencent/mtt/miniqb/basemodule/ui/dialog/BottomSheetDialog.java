/*
 * Shows a dialog whose full-screen, transparent window places caller content at the bottom of a
 * vertical scroll container. A spacer view sits above the content, and its height is set while
 * measuring. Short content sits flush at the bottom, while tall content shows at most peekHeight,
 * with the rest reachable by scrolling. Tapping the spacer, or a touch-down outside the decor
 * view, dismisses the dialog, and window dimming supplies the mask. setSheetContent must be called
 * once before the sheet is measured, because onMeasure reads the content view.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.base.BaseDialog;

public class BottomSheetDialog extends BaseDialog {
    /**
     * Maximum height in pixels that tall content shows before scrolling; the constructor sets it
     * to 280dp.
     */
    int peekHeight = 0;
    BottomSheetContainer sheet;
    private boolean dimBackground = false;

    public BottomSheetDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        sheet = new BottomSheetContainer(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        sheet.setLayoutParams(lp);
        setContentView(sheet);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.dimAmount = 0.5f;
        window.setAttributes(attrs);
        // At density 2.0 this gives 560 px.
        peekHeight = dpToPx(context, 280);
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to the nearest pixel: 3dp at density
        // 1.5 is 4.5 + 0.5, which gives 5.
        return (int) (dp * density + 0.5f);
    }

    public void setSheetContent(final ViewGroup view) {
        sheet.setContent(view);
    }

    public void setMaskEnabled(final boolean enabled) {
        // A dim amount of 0 keeps FLAG_DIM_BEHIND set but darkens nothing.
        getWindow().setDimAmount(enabled ? 0.5f : 0f);
    }

    /**
     * True when the touch lies beyond the decor view's bounds; points exactly on 0, the width or
     * the height count as inside.
     */
    public boolean isOutside(MotionEvent event) {
        int hitX = (int) event.getX();
        int hitY = (int) event.getY();
        View decorView = getWindow().getDecorView();
        return (hitX < 0)
                || (hitY < 0)
                || (hitX > decorView.getWidth())
                || (hitY > decorView.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a touch-down outside closes the dialog, and true marks that touch as consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isOutside(event)) {
            dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void show(){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Using the shorter screen side keeps the portrait width in landscape: a 1080x1920 screen
        // gives 1080 in either orientation.
        lp.width = Math.min(DeviceUtils.getScreenWidth(getContext().getApplicationContext()),DeviceUtils.getScreenHeight(getContext().getApplicationContext()));
        getWindow().setAttributes(lp);
        try {
            // If the window token is invalid, the BadTokenException is swallowed and the dialog
            // simply does not appear.
            super.show();
        }catch (WindowManager.BadTokenException ignore){

        }
    }

    class BottomSheetContainer extends ScrollView {
        View spacer;
        View content;
        LinearLayout container;
        boolean touchable = true;
        Drawable scrim;

        public BottomSheetContainer(Context context) {
            super(context);
            container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The ScrollView's single child is this container, which holds the spacer first and
            // the content second.
            addView(container);
            // Empty area above the content; tapping it closes the dialog.
            spacer = new View(context);
            spacer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // The 100 px height is only a starting value; onMeasure replaces it.
            spacer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            container.addView(spacer);
        }

        public void setContent(ViewGroup view) {
            // The spacer is always child 0, so more than one child means content was already
            // added.
            if (container.getChildCount() > 1) {
                throw new RuntimeException("only one content can be added to bottomsheet.");
            }
            content = view;
            container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // The scrim would cover the content as well, so the mask dims behind the window instead
            // (setMaskEnabled) and dimBackground stays false.
            super.dispatchDraw(canvas);
            if(dimBackground){
                if (scrim == null) {
                    // Half-transparent black, created once and reused on later draws.
                    scrim = new ColorDrawable(0X80000000);
                }
                scrim.setBounds(0, 0, getWidth(), getHeight());
                scrim.draw(canvas);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // The spacer fills the space above the content, leaving at most peekHeight visible for tall content.
            if (content.getMeasuredHeight() > peekHeight) {
                // With a height of 1920, a peekHeight of 560 and content of 1000, the spacer gets
                // 1360 and the container 2360, so the top 560 of the content shows.
                spacer.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getMeasuredHeight() - peekHeight, MeasureSpec.EXACTLY));
            } else {
                // Content of 400 on a 1920 view gives a 1520 spacer, so the container fills
                // exactly the view and nothing scrolls.
                spacer.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getMeasuredHeight() - content.getMeasuredHeight(), MeasureSpec.EXACTLY));
            }
            // Writing the measured height back into the layout params keeps later layout passes
            // consistent with it.
            spacer.getLayoutParams().height = spacer.getMeasuredHeight();
            // The container is measured exactly as spacer plus content, so the scroll range equals
            // the content's overflow past peekHeight.
            container.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(spacer.getMeasuredHeight() + content.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }
}
