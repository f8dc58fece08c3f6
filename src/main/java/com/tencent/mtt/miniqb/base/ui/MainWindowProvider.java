/*
 * One shared MainWindowProvider holds the host activity (weakly) and the open mid page's view,
 * root view and root container. The other UI classes read from it. The dialog, the showing state
 * and the day/night mode are all taken from the MidPageView, so they all turn into no-page answers
 * once release() clears it. attach() and the setters must run before the getters give anything.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * The one place that knows the host activity and the open mid page: its view, its dialog (the
 * window), the root view of that window and the content container inside it.
 */
public class MainWindowProvider {
    private static MainWindowProvider instance = null;
    /**
     * A weak reference, so the provider does not keep a finished activity alive; getActivity() can
     * return null after the activity is collected.
     */
    private WeakReference<Activity> activity = new WeakReference<Activity>(null);
    private MidPageView midPageView = null;
    private View rootView = null;
    private FrameLayout rootContainer = null;

    public static synchronized MainWindowProvider getInstance() {
        if (instance == null) {
            instance = new MainWindowProvider();
        }
        return instance;
    }

    /**
     * Drops the page, its window and views. The host activity is kept (weakly), so the exit
     * broadcast sent after the teardown still finds it.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.midPageView = null;
            instance.rootView = null;
            instance.rootContainer = null;
        }
    }

    /** Only an Activity is taken as the host window. */
    public void attach(Context context) {
        if (context instanceof Activity) {
            // A non-Activity context is ignored and the previously attached host stays.
            activity = new WeakReference<Activity>((Activity) context);
        }
    }

    public Activity getActivity() {
        return activity.get();
    }

    public void setMidPageView(MidPageView view) {
        midPageView = view;
    }

    public MidPageView getMidPageView() {
        return midPageView;
    }

    /** The mid page's dialog, or null when no page is open. */
    public Dialog getDialog() {
        // Depends only on the page view; after release() it is null even if a window still exists.
        return midPageView != null ? midPageView.getDialog() : null;
    }

    /** True while a page's window exists, shown or moved to the background. */
    public boolean isShowing() {
        return getDialog() != null;
    }

    public void setRootView(View view) {
        rootView = view;
    }

    public View getRootView() {
        return rootView;
    }

    /** Dialogs opened over the page are anchored to its root view. */
    public View getDialogAnchor() {
        // Same object as getRootView(), so the two change together through setRootView().
        return rootView;
    }

    public void setRootContainer(FrameLayout container) {
        rootContainer = container;
    }

    public FrameLayout getRootContainer() {
        return rootContainer;
    }

    /** The day flag of the page; true without a page. */
    public boolean isDayMode() {
        // With no page the answer is day, so isNightMode() is then false.
        return midPageView == null || midPageView.isDayMode();
    }

    public boolean isNightMode() {
        return !isDayMode();
    }

    public void toggleNightMode() {
        if (midPageView != null) {
            midPageView.toggleNightMode();
        }
    }

    /** Answers isNightMode() while a page is open; null otherwise. */
    public MainWindowProvider getThemeProvider() {
        // Returns this provider itself, so the caller reaches isNightMode() through it.
        return midPageView != null ? this : null;
    }
}
