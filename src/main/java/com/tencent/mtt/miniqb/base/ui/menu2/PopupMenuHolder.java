/*
 * Keeps no state of its own; it reads and writes the menu dialog stored on its PageItem.
 */
package com.tencent.mtt.miniqb.base.ui.menu2;

import android.app.Dialog;

import com.tencent.mtt.miniqb.base.PageItem;

/**
 * 长按菜单持有者：一个页面同时只保留一个长按菜单，记在页面上（PageItem.getMenuController）。
 * A new MidPagePopupMenu calls dismissMenu() and then setMenu(this), so the one before it closes.
 */
public class PopupMenuHolder {
    private final PageItem page;

    public PopupMenuHolder(PageItem page) {
        this.page = page;
    }

    /** Closes the page's menu if it is showing and forgets it. */
    public void dismissMenu() {
        Dialog menu = page.getMenuController();
        if (menu != null && menu.isShowing()) {
            menu.dismiss();
        }
        // The reference is cleared even when the menu was not showing.
        page.setMenuController(null);
    }

    public void setMenu(Dialog menu) {
        // Overwrites the stored dialog without closing the one stored before.
        page.setMenuController(menu);
    }
}
