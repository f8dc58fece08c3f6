/*
 * Drives the long-press menu through the MiniQbHost rule. longPress starts the host with a page
 * URL and waits for the page title in the top bar. It then sends a down event and a long click to
 * the current tab's web view and idles, so the menu dialog is shown before it is read. Each test
 * taps a menu label through the host and checks one outcome: the clipboard, the tab list and tab
 * button, or the latest toast.
 */
package com.tencent.mtt.miniqb.base.ui.menu2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Through the host's start (HostActivity: MidPage.init, then MidPage.startQBWeb), a long press in a page shows the
 * long-press menu: its 复制链接地址 puts the link on the clipboard, its 后台打开 adds a tab that the tab button counts,
 * its 保存图片 saves the picture and tells where.
 */
@RunWith(RobolectricTestRunner.class)
public class MidPagePopupMenuTest {
    @Rule
    public final MiniQbHost host = new MiniQbHost();

    /** Opens the page through the host's start and long-presses its link, else its picture; answers the menu shown. */
    private Dialog longPress(String path, String title) {
        // The assertion requires start to return 0; the wait on the title ensures the page has
        // loaded before the press.
        assertEquals(0, host.start("url", host.url(path)));
        MiniQbHost.waitFor(() -> host.topBar().contains(title));
        PageItem tab = MiniQbController.getInstance().getMiniQbHelper().getCurrentPage();

        View web = tab.getWebView().getView();
        long now = SystemClock.uptimeMillis();
        // The down event at (40, 60) gives the following long click a touch point in the page.
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 60, 0));
        assertTrue(web.performLongClick());
        // Idling runs the work the long click posted, so the dialog exists before
        // getMenuController is read.
        host.idle();

        Dialog menu = tab.getMenuController();
        assertNotNull(menu);
        assertTrue(menu.isShowing());
        return menu;
    }

    @Test
    public void longPressCopiesTheLinkUnderIt() {
        Dialog menu = longPress("/a.html", "页面 A");
        host.tap("复制链接地址");

        assertFalse(menu.isShowing());
        ClipboardManager clipboard = (ClipboardManager) host.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link keeps its full query string, including both parameters.
        assertEquals(host.url("/b.html?x=1&y=2"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void openInBackgroundAddsATabAndTheTabButtonCountsIt() {
        longPress("/a.html", "页面 A");
        host.tap("后台打开");

        // Two tabs are expected: the open page plus the one added in the background, and the tab
        // button shows the label "2".
        assertEquals(2, MiniQbController.getInstance().getMiniQbHelper().getTabs().size());
        assertNotNull(host.find("2"));
    }

    @Test
    public void savedPictureIsToldWithItsPath() {
        // External storage is set to mounted before the press so that the save has a place to
        // write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        longPress("/pic.html", "图片");
        host.tap("保存图片");
        MiniQbHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text is also passed as the assertion message, so a failure shows what was
        // actually told.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("图片收藏" + File.separator + "pic.png"));
    }
}
