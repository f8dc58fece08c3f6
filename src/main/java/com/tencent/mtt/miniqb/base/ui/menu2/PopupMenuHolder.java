package com.tencent.mtt.miniqb.base.ui.menu2;

import android.app.Dialog;

/**
 * 长按菜单持有者：一个页面同时只保留一个长按菜单。
 * A new MidPagePopupMenu calls dismissMenu() and then setMenu(this), so the one before it closes.
 */
public class PopupMenuHolder {
    private Dialog menu;

    /** Closes the held menu if it is showing and forgets it. */
    public void dismissMenu() {
        if (menu != null && menu.isShowing()) {
            menu.dismiss();
        }
        menu = null;
    }

    public void setMenu(Dialog menu) {
        this.menu = menu;
    }
}
