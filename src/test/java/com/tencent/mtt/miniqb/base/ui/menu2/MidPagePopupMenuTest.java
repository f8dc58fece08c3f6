package com.tencent.mtt.miniqb.base.ui.menu2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mtt.miniqb.MiniQbHost;
import com.tencent.mtt.miniqb.base.MiniQbController;
import com.tencent.mtt.miniqb.base.PageItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Through the host's start (HostActivity: MidPage.init, then MidPage.startQBWeb), a long press in a page shows the
 * long-press menu: its 复制链接地址 puts the link on the clipboard, its 后台打开 adds a tab that the tab button counts.
 */
@RunWith(RobolectricTestRunner.class)
public class MidPagePopupMenuTest {
    @Rule
    public final MiniQbHost host = new MiniQbHost();

    /** Opens page A, which has a link, through the host's start and long-presses the link; answers the menu shown. */
    private Dialog longPressLink() {
        assertEquals(0, host.start("url", host.url("/a.html")));
        MiniQbHost.waitFor(() -> host.topBar().contains("页面 A"));
        PageItem tab = MiniQbController.getInstance().getMiniQbHelper().getCurrentPage();

        View web = tab.getWebView().getView();
        long now = SystemClock.uptimeMillis();
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 60, 0));
        assertTrue(web.performLongClick());
        host.idle();

        Dialog menu = tab.getMenuController();
        assertNotNull(menu);
        assertTrue(menu.isShowing());
        return menu;
    }

    @Test
    public void longPressCopiesTheLinkUnderIt() {
        Dialog menu = longPressLink();
        host.tap("复制链接地址");

        assertFalse(menu.isShowing());
        ClipboardManager clipboard = (ClipboardManager) host.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(host.url("/b.html?x=1&y=2"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void openInBackgroundAddsATabAndTheTabButtonCountsIt() {
        longPressLink();
        host.tap("后台打开");

        assertEquals(2, MiniQbController.getInstance().getMiniQbHelper().getTabs().size());
        assertNotNull(host.find("2"));
    }
}
