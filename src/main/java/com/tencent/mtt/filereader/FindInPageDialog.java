/*
 * Shows FindInPageBar in its own window at the top of the screen, as wide as the screen and one
 * bar tall. A single dialog is kept in a static field, together with a static listener. showDialog
 * only creates the dialog when none exists and does not show it; callers show it through
 * getInstance. Each show call builds a new container and bar, makes the bar the dismiss listener,
 * then positions the window and shows it. Touches outside the bar reach the windows below. An
 * outside touch makes the window non-focusable, and after that a touch on the bar makes it
 * focusable again. dismiss clears both static fields, so the next showDialog builds a new dialog.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.base.BaseDialog;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;

public class FindInPageDialog extends BaseDialog {
    /**
     * Set only when showDialog creates a new dialog, so calling showDialog again while one exists
     * keeps the first listener. show passes it to each new bar.
     */
    private static FindListener listener = null;
    private static FindInPageDialog instance = null;
    private View contentView = null;
    FindInPageBar findBar = null;
    private FrameLayout container = null;
    private int barHeight = 0;
    /**
     * 0 means not read yet. It is filled from DeviceUtils on first use.
     */
    private int statusBarHeight = 0;
    /**
     * Becomes false on an outside touch. TouchAwareFrameLayout then clears FLAG_NOT_FOCUSABLE on
     * each touch that reaches the bar.
     */
    public boolean keepFocus = true;

    // Makes the window focusable again once the bar is touched after an outside touch
    class TouchAwareFrameLayout extends FrameLayout {
        TouchAwareFrameLayout(Context context) {
            super(context);
        }

        public boolean dispatchTouchEvent(MotionEvent event) {
            if (!FindInPageDialog.this.keepFocus) {
                // onTouchEvent adds FLAG_NOT_FOCUSABLE on an outside touch.
                FindInPageDialog.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
            return super.dispatchTouchEvent(event);
        }
    }

    public interface FindListener {
        void attach(FindInPageBar findInPageBar);

        void cancel();

        void dismissed();

        void next();

        void previous();

        int search(String str);
    }

    /**
     * Message 1 returns focus to the bar's input field. Message 2 moves and resizes the window
     * through repositionWindow.
     */
    private class FocusHandler extends Handler {
        private FocusHandler() {
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (FindInPageDialog.this.findBar != null && FindInPageDialog.this.findBar.getInputField() != null) {
                        // A field that already has focus only requests it again. Otherwise
                        // focusInput also selects all the text.
                        if (FindInPageDialog.this.findBar.getInputField().isFocused()) {
                            FindInPageDialog.this.findBar.getInputField().requestFocus();
                            return;
                        } else {
                            FindInPageDialog.this.findBar.focusInput();
                            return;
                        }
                    }
                    return;
                case 2:
                    FindInPageDialog.this.repositionWindow();
                    return;
                default:
                    return;
            }
        }
    }

    public FocusHandler focusHandler;

    private FindInPageDialog(Context context) {
        super(context, android.R.style.Theme_NoTitleBar);
        this.focusHandler = new FocusHandler();
        // It has to be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.barHeight = ResourceLoader.getDimensionPixelSize("x5_midpage_addressbar_height");
        Window dialogWindow = getWindow();
        // Report touches outside the bar and let them pass to the windows below
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int top = 0;
        // The window is pushed down by the statusBarHeight value only when hasStatusBar(dialogWindow)
        // returns true.
        if (DeviceUtils.hasStatusBar(dialogWindow)) {
            if (this.statusBarHeight == 0) {
                this.statusBarHeight = DeviceUtils.getStatusBarHeight();
            }
            top = this.statusBarHeight;
        }
        // When top is 0, setWindowPosition also adds FLAG_FULLSCREEN.
        setWindowPosition(Gravity.TOP, top);
        getWindow().setLayout(DeviceUtils.getScreenWidth(getContext()), this.barHeight);
    }

    public static void showDialog(Context c, FindListener l) {
        if (instance == null) {
            instance = new FindInPageDialog(c);
            listener = l;
        }
    }

    public static FindInPageDialog getInstance() {
        return instance;
    }

    /**
     * Caches the value lazily. If DeviceUtils reports 0, it is asked again on the next call.
     */
    private int getStatusBarHeight() {
        if (this.statusBarHeight == 0) {
            this.statusBarHeight = DeviceUtils.getStatusBarHeight();
        }
        return this.statusBarHeight;
    }

    public void hideIfShowing() {
        if (instance != null && instance.isShowing()) {
            hide();
        }
    }

    public void setWindowPosition(int gravity, int yOffset) {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = gravity;
        // With Gravity.TOP, lp.y is the distance from the top edge of the screen.
        lp.y = yOffset;
        // Full screen only while the bar sits at the very top
        if (yOffset == 0) {
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        dialogWindow.setAttributes(lp);
    }

    /**
     * Unlike the constructor, this applies the status bar offset whether or not hasStatusBar is
     * true. It then refreshes the bar, so its widths match the new window width.
     */
    public void layoutWindow() {
        if (this.statusBarHeight == 0) {
            this.statusBarHeight = DeviceUtils.getStatusBarHeight();
        }
        setWindowPosition(Gravity.TOP, this.statusBarHeight);
        getWindow().setLayout(DeviceUtils.getScreenWidth(getContext()), this.barHeight);
        if (this.findBar != null) {
            this.findBar.refresh();
        }
    }

    public void repositionWindow() {
        setWindowPosition(Gravity.TOP, getStatusBarHeight());
        getWindow().setLayout(DeviceUtils.getScreenWidth(getContext()), this.barHeight);
        if (this.findBar != null) {
            this.findBar.refresh();
        }
    }

    /**
     * dismissed is delivered once, because the listener is cleared right after. instance is
     * cleared before super.dismiss, so getInstance returns null from then on.
     */
    public void dismiss() {
        if (listener != null) {
            listener.dismissed();
            listener = null;
        }
        instance = null;
        super.dismiss();
    }

    /**
     * Hiding dismisses the dialog for good, so the next showDialog builds a new one.
     */
    public void hide() {
        dismiss();
    }

    protected void onStart() {
        super.onStart();
        if (this.findBar != null) {
            this.findBar.focusInput();
        }
        // Three delayed messages of type 1 repeat the focus step at 200, 250 and 400 ms after
        // start.
        this.focusHandler.sendEmptyMessageDelayed(1, 200);
        this.focusHandler.sendEmptyMessageDelayed(1, 250);
        this.focusHandler.sendEmptyMessageDelayed(1, 400);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // A touch outside the bar makes the window non-focusable
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            this.keepFocus = false;
            this.findBar.clearInputFocus();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        // Every touch event reaching the dialog is reported as handled.
        return true;
    }

    /**
     * Builds a new container and bar on each call, so a second show replaces the previous bar and
     * its dismiss listener. setContentView and layoutWindow run before super.show, so the window
     * opens with its content already in place and already sized.
     */
    public void show() {
        Context context = getContext();
        this.container = new TouchAwareFrameLayout(context);
        this.container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP));
        FindInPageBar findInPageBar = new FindInPageBar(context, this.container, listener);
        findInPageBar.setPadding(0, 0, 0, 0);
        findInPageBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));
        this.findBar = findInPageBar;
        setOnDismissListener(this.findBar);
        this.container.addView(findInPageBar);
        setContentView(this.container);
        this.findBar.reapplyKeyword();
        layoutWindow();
        super.show();
    }
}
