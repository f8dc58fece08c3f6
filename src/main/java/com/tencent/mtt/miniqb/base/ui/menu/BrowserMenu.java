/*
 * Shows a menu that slides up from the bottom of the screen over a black mask, held in one
 * process-wide instance built for the current activity. show adds the content view to a
 * FloatViewManager the first time, parks it one height below its place with the mask clear, then
 * animates it to 0 while the mask alpha rises to 0x66. hide animates it back down and the mask to
 * 0, then makes the float view invisible. The static showing flag changes before the animations
 * run, and tapping the mask hides the menu while it is showing.
 */
package com.tencent.mtt.miniqb.base.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.MiniQbController;
import com.tencent.mtt.miniqb.base.ui.FloatViewManager;
import com.tencent.mtt.miniqb.base.ui.MainWindowProvider;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.AnimatorOption;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.PropertyAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.PropertyEvaluator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewTranslator;

public class BrowserMenu {
    public static final int HIDE_ANIM_DURATION = 256;
    public static final int SHOW_ANIM_DURATION = 256;
    /**
     * 0x66 is 102 of 255, so the mask tops out at about 40% black.
     */
    private static final int BG_MAX_ALPHA = 0x66;

    private static final String TAG = "BrowserMenu";
    /**
     * Created lazily by getInstance and dropped by releaseMemory; it stays null while no activity
     * is available.
     */
    private static BrowserMenu mInstance;
    private static boolean sIsShowing = false;
    private int mBgAlpha;
    protected FeedbackMenu mContentView;
    private FloatViewManager mFloatViewManager;
    /**
     * Asks addBrowserMenuRootView to recompute the layout on the next show; it is cleared once
     * used.
     */
    private boolean mScreenRotated;

    /**
     * Keys for getAnimRunnable.
     */
    final byte RUNNABLE_TYPE_SHOW_START = 1;
    final byte RUNNABLE_TYPE_SHOW_END = 2;
    final byte RUNNABLE_TYPE_HIDE_END = 3;

    /**
     * True until the content view has been added to the float view manager once.
     */
    private boolean mFirst = true;
    private boolean mDayOrNight = true;
    private boolean mAutoImage = true;
    private Context mContext;

    /**
     * Each is built on first request and reused by every later animation.
     */
    Runnable mShowEndRunnable = null;
    Runnable mShowStartRunnable = null;
    Runnable mHideEndRunnable = null;

    private BrowserMenu(Context context) {
        super();
        mContext = context;
        init();
    }

    /**
     * Must run before each show animation. It adds or re-lays-out the content, then puts it off
     * screen and hides the float view, so the show start action can make the view visible while it
     * is still below its final place.
     */
    private void addBrowserMenuRootView() {
        // 检查内容区域
        if (mContentView != null) {
            // 第一次使用
            if (mFirst) {
                mContentView.refresh();
                mFloatViewManager.addView(mContentView,
                        updateContentViewParams(mContentView.getLayoutParams()));
                mFloatViewManager.refresh();
                mFirst = false;
            }
            // 横竖屏切换后，刷新尺寸
            else {
                if (mScreenRotated) {
                    mScreenRotated = false;
                    mFloatViewManager.updateView(mContentView,
                            updateContentViewParams(mContentView.getLayoutParams()));
                    mFloatViewManager.refresh();
                }
            }
            setInitialTranslation(true);
            mFloatViewManager.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns null while there is no activity. Once built, it keeps returning the same menu until
     * releaseMemory, even if the activity changes.
     */
    public static BrowserMenu getInstance() {
        if (mInstance == null) {
            Activity activity = MainWindowProvider.getInstance().getActivity();
            if (activity != null) {
                mInstance = new BrowserMenu(activity);
            }
        }

        return mInstance;
    }

    /**
     * The float view manager gets the application context, while the menu view uses mContext.
     * setBgAlpha needs the manager, so it must come after the manager is created; here it sets the
     * mask alpha to the field's default of 0.
     */
    private void init() {
        mContentView = new FeedbackMenu(mContext);
        mContentView.setFocusableInTouchMode(false);
        mContentView.setFocusable(false);

        mFloatViewManager = new FloatViewManager(mContext.getApplicationContext());
        mFloatViewManager.setMaskColor(Color.BLACK);
        mFloatViewManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MiniQbController.midPageView != null
                        && isShowing()) {
                    hide();
                }
            }
        });

        setBgAlpha(mBgAlpha);
    }

    public static boolean isShowing() {
        return sIsShowing;
    }

    public static void releaseMemory() {
        mInstance = null;
    }

    /**
     * resize(1) gives the content height; shifting the view down by that much puts it just below
     * its anchored place at the bottom. With force false, the mask is cleared only if it is fully
     * dark.
     */
    private void setInitialTranslation(boolean force) {
        int height = mContentView.resize(1);

        if (force) {
            ViewTranslator.setTranslationY(mContentView, height);
        }

        if (force || mBgAlpha == BG_MAX_ALPHA) {
            setBgAlpha(0);
        }
    }

    public static void setIsShowing(boolean isShowing) {
        sIsShowing = isShowing;
    }

    /**
     * Reuses the view's FrameLayout params when it has them, otherwise makes full-size ones. It
     * then sets the height to the value returned by resize(1) and anchors the view bottom right.
     * Returns null if there is no content view.
     */
    private FrameLayout.LayoutParams updateContentViewParams(ViewGroup.LayoutParams lp) {
        FrameLayout.LayoutParams LP = null;
        if (mContentView != null) {
            LP = (lp != null && lp instanceof FrameLayout.LayoutParams) ? (FrameLayout.LayoutParams) lp
                    : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);

            LP.height = mContentView.resize(1);
            LP.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        }
        return LP;
    }

    /**
     * Show start makes the float view visible, calls showFloatView only when the ad push bubble
     * exists, and refreshes item states. Show end re-enables the content, and hide end makes the
     * float view invisible again. An unknown type gives null.
     */
    Runnable getAnimRunnable(byte type) {
        switch (type) {
            case RUNNABLE_TYPE_SHOW_START: {
                if (mShowStartRunnable == null) {
                    mShowStartRunnable = new Runnable() {
                        @Override
                        public void run() {
                            mFloatViewManager.setVisibility(View.VISIBLE);
                            if (MiniQbController.midPageView != null
                                    && MiniQbController.midPageView.getAdPushBubble() != null) {
                                mFloatViewManager.showFloatView();
                            }
                            mContentView.updateItemStates();
                        }
                    };
                }
                return mShowStartRunnable;
            }
            case RUNNABLE_TYPE_SHOW_END: {
                if (mShowEndRunnable == null) {
                    mShowEndRunnable = new Runnable() {
                        @Override
                        public void run() {
                            mContentView.setEnabled(true);
                        }
                    };
                }
                return mShowEndRunnable;
            }
            case RUNNABLE_TYPE_HIDE_END: {
                if (mHideEndRunnable == null) {
                    mHideEndRunnable = new Runnable() {
                        @Override
                        public void run() {
                            mFloatViewManager.setVisibility(View.INVISIBLE);
                        }
                    };
                }
                return mHideEndRunnable;
            }
            default:
                return null;
        }
    }

    public boolean getAutoImage() {
        return mAutoImage;
    }

    public int getBgAlpha() {
        return mBgAlpha;
    }

    public boolean getDayOrNight() {
        return mDayOrNight;
    }

    /**
     * Notifies the mid page and clears the showing flag before animating, so a tap on the mask
     * during the slide out does nothing. The content slides down by its height while the mask
     * fades to 0, and the float view is hidden only when the slide finishes.
     */
    public void hide() {
        if (mContentView != null) {
            if (MiniQbController.getInstance().midPageView != null)
                MiniQbController.getInstance().midPageView.notifyMenuHidden();

            setIsShowing(false);

            // 内容区域动画
            ViewAnimator
                    .animate(mContentView)
                    .setDuration(HIDE_ANIM_DURATION)
                    .setOption(new AnimatorOption(1))
                    .setEndAction(getAnimRunnable(RUNNABLE_TYPE_HIDE_END));
            ViewAnimator.animate(mContentView).translateTo(mContentView.getHeight()).start();

            // 透明度动画，背景变亮
            PropertyAnimator mask = PropertyAnimator.create(this, "bgAlpha",
                    new PropertyEvaluator(), Integer.valueOf(0));
            mask.setDuration(HIDE_ANIM_DURATION);
            mask.start();
        }
    }

    public void onMenuGrayBtnPressed(String gdtStr, String qq) {
        onMenuGrayBtnPressed(gdtStr, qq, null);
    }

    public void onMenuGrayBtnPressed(String gdtStr, String qq, Intent intent) {
    }

    /**
     * Also driven by the mask animators. The field keeps the last value so setInitialTranslation
     * can check for the fully dark state.
     */
    public void setBgAlpha(int alpha) {
        mFloatViewManager.setMaskAlpha(alpha);
        mBgAlpha = alpha;
    }

    /**
     * The mid page is notified even when there is no content view. Example: the alpha goes from 0,
     * set by addBrowserMenuRootView, to 102 over 256 ms while the view slides from one height
     * below up to 0.
     */
    public void show() {
        if (MiniQbController.getInstance().midPageView != null)
            MiniQbController.getInstance().midPageView.notifyMenuShown();

        if (mContentView != null) {
            setIsShowing(true);
            addBrowserMenuRootView();
            mContentView.updateItemStates();

            // 内容区域动画
            ViewAnimator
                    .animate(mContentView)
                    .setDuration(SHOW_ANIM_DURATION)
                    .setOption(new AnimatorOption(1))
                    .setStartAction(getAnimRunnable(RUNNABLE_TYPE_SHOW_START))
                    .setEndAction(getAnimRunnable(RUNNABLE_TYPE_SHOW_END));
            ViewAnimator.animate(mContentView).translateTo(0f).start();

            // 透明度动画，背景变暗
            PropertyAnimator mask = PropertyAnimator.create(this, "bgAlpha",
                    new PropertyEvaluator(), Integer.valueOf(BG_MAX_ALPHA));
            mask.setDuration(SHOW_ANIM_DURATION).start();
        }
    }

    public void switchAutoImage(boolean isAutoImage) {
        mAutoImage = isAutoImage;
    }

    /**
     * isDay true means day; the flag mirrors what was last sent to the content view.
     */
    public void switchNightMode(boolean isDay) {
        mContentView.setDayMode(isDay);
        mDayOrNight = isDay;
    }

}
