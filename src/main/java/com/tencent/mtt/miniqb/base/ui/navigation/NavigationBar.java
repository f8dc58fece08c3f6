/*
 * Builds a row of five equal-width 48 dp text buttons, all handled by the bar's single onClick,
 * which ends every click with reset(). reset() takes the forward state and tab count from the
 * current WebTabManager and the colours from the day flag, recording that flag so invalidate()
 * recolours only after it changes. The bar registers itself in ViewRegistry.cache under
 * "navigationbar", and destroy() removes the entry and detaches every listener. The menu, tabs and
 * home actions close the BrowserMenu sheet before acting.
 */
package com.tencent.mtt.miniqb.base.ui.navigation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.MiniQbController;
import com.tencent.mtt.miniqb.base.PageItem;
import com.tencent.mtt.miniqb.base.WebTabManager;
import com.tencent.mtt.miniqb.base.ui.MainWindowProvider;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.base.ui.ViewRegistry;
import com.tencent.mtt.miniqb.base.ui.menu.BrowserMenu;
import com.tencent.mtt.miniqb.base.ui.multiwindow.MultiWindowController;
import com.tencent.mtt.miniqb.utils.UiUtils;

import java.lang.ref.WeakReference;

/**
 * The bottom bar of the mid page: back, forward, menu, tabs (with the tab count) and home.
 */
public class NavigationBar extends LinearLayout implements View.OnClickListener {
    private final TextView back;
    private final TextView forward;
    private final TextView menu;
    private final TextView tabs;
    private final TextView home;
    /**
     * The theme last applied; null only before the constructor's reset().
     */
    private Boolean themedDay = null;

    public NavigationBar(Context context, boolean fullScreen) {
        super(context);
        setOrientation(HORIZONTAL);
        back = addButton(context, "后退");
        forward = addButton(context, "前进");
        menu = addButton(context, "菜单");
        tabs = addButton(context, "1");
        home = addButton(context, "主页");
        if (fullScreen) {
            setVisibility(View.GONE);
        }
        ViewRegistry.cache.put("navigationbar", new WeakReference<View>(this));
        reset();
    }

    private TextView addButton(Context context, String text) {
        TextView b = new TextView(context);
        b.setText(text);
        b.setGravity(Gravity.CENTER);
        b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        b.setOnClickListener(this);
        // Width 0 with weight 1 splits the bar's width equally among the five buttons.
        addView(b, new LayoutParams(0, UiUtils.dipToPx(48), 1));
        return b;
    }

    /**
     * Null when the controller has no manager or the manager has no current page, which every
     * caller checks.
     */
    private static PageItem currentPage() {
        WebTabManager mgr = MiniQbController.getInstance().getMiniQbHelper();
        return mgr != null ? mgr.getCurrentPage() : null;
    }

    @Override
    public void onClick(View v) {
        MidPageView mpv = MainWindowProvider.getInstance().getMidPageView();
        if (v == back) {
            // The same as the back key: menus first, then page history, then close.
            if (mpv != null && mpv.getDialog() != null) {
                // Without a mid page or its dialog, the back button does nothing.
                mpv.getDialog().onBackPressed();
            }
        } else if (v == forward) {
            PageItem page = currentPage();
            if (page != null && page.canGoForward()) {
                page.goForward();
            }
        } else if (v == menu) {
            // The menu button toggles: a showing sheet is closed, otherwise the sheet is shown if
            // one exists.
            if (BrowserMenu.isShowing()) {
                hideMenu();
            } else if (BrowserMenu.getInstance() != null) {
                BrowserMenu.getInstance().show();
            }
        } else if (v == tabs) {
            hideMenu();
            MultiWindowController.getInstance().show();
        } else if (v == home) {
            hideMenu();
            if (mpv != null) {
                mpv.showHomeState(true);
            }
        }
        // Runs after every button, so the bar reflects the state left by the action.
        reset();
    }

    /** Closes the menu sheet if it is open. */
    public void hideMenu() {
        if (BrowserMenu.isShowing() && BrowserMenu.getInstance() != null) {
            BrowserMenu.getInstance().hide();
        }
    }

    /** Closes the menu and brings the buttons up to date. */
    public void collapse() {
        hideMenu();
        reset();
    }

    /** Enables forward as the current page allows (back always works), shows the tab count, applies colours. */
    public void reset() {
        PageItem page = currentPage();
        forward.setEnabled(page != null && page.canGoForward());
        WebTabManager mgr = MiniQbController.getInstance().getMiniQbHelper();
        // The count is never below 1: no manager, a null list or an empty list all show "1", while
        // three tabs show "3".
        tabs.setText(String.valueOf(mgr != null && mgr.getTabs() != null ? Math.max(1, mgr.getTabs().size()) : 1));
        boolean day = MainWindowProvider.getInstance().isDayMode();
        themedDay = day;
        setBackgroundColor(day ? 0xfff7f7f7 : 0xff22262b);
        // Runs after setEnabled, so a disabled forward button takes the grey colour and the
        // enabled buttons take the theme colour.
        for (TextView b : new TextView[]{back, forward, menu, tabs, home}) {
            b.setTextColor(b.isEnabled() ? (day ? 0xff333333 : 0xff8a9099) : 0xffb0b0b0);
        }
    }

    /** The page view invalidates the bar after a night-mode switch; the colours follow. */
    @Override
    public void invalidate() {
        // home is checked because the override can run before the constructor assigns the buttons;
        // a null themedDay never equals the flag, so it counts as a change.
        if (home != null && !Boolean.valueOf(MainWindowProvider.getInstance().isDayMode()).equals(themedDay)) {
            reset();
        }
        super.invalidate();
    }

    /** The image above the home button's label. */
    public void setHomeIcon(Drawable icon) {
        home.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void destroy() {
        ViewRegistry.cache.remove("navigationbar");
        for (TextView b : new TextView[]{back, forward, menu, tabs, home}) {
            b.setOnClickListener(null);
        }
    }
}
