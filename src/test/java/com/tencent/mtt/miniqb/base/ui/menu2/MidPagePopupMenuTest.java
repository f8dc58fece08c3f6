package com.tencent.mtt.miniqb.base.ui.menu2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.miniqb.MiniQbHost;
import com.tencent.mtt.miniqb.base.MidPage;
import com.tencent.mtt.miniqb.base.MiniQbController;
import com.tencent.mtt.miniqb.base.PageItem;
import com.tencent.mtt.miniqb.example.HostActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Through the host's start (HostActivity: MidPage.init, then MidPage.startQBWeb), a long press in a page shows the
 * long-press menu: its 复制链接地址 puts the link on the clipboard, its 后台打开 adds a tab that the tab button counts.
 */
@RunWith(RobolectricTestRunner.class)
public class MidPagePopupMenuTest {
    private HttpServer server;
    private String base;
    private HostActivity host;

    @After
    public void tearDown() {
        MiniQbController.getInstance().closeMiniQb();
        server.stop(0);
    }

    /** Opens a page with a link through the host's start and long-presses it; answers the menu shown. */
    private Dialog longPressLink() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        MiniQbHost.serve(server, "/a.html", "text/html",
                "<html><head><title>A</title></head><body><p>text</p><a href=\"b.html?x=1&amp;y=2\">B</a></body></html>");
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.initMiniQb();
        assertEquals(0, MidPage.startQBWeb(host, base + "a.html"));

        PageItem tab = null;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            tab = MiniQbController.getInstance().getMiniQbHelper().getCurrentPage();
            if (tab != null && "A".equals(tab.getTitle())) break;
        }
        assertEquals("A", tab.getTitle());

        View web = tab.getWebView().getView();
        long now = SystemClock.uptimeMillis();
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 60, 0));
        assertTrue(web.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();

        Dialog menu = tab.getMenuController();
        assertNotNull(menu);
        assertTrue(menu.isShowing());
        return menu;
    }

    @Test
    public void longPressCopiesTheLinkUnderIt() throws Exception {
        Dialog menu = longPressLink();
        View copy = find(menu.getWindow().getDecorView(), "复制链接地址");
        assertNotNull(copy);
        ((View) copy.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(!menu.isShowing());
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(base + "b.html?x=1&y=2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void openInBackgroundAddsATabAndTheTabButtonCountsIt() throws Exception {
        Dialog menu = longPressLink();
        ((View) find(menu.getWindow().getDecorView(), "后台打开").getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, MiniQbController.getInstance().getMiniQbHelper().getTabs().size());
        assertNotNull(find(MiniQbController.midPageView.getNavigationBar(), "2"));
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
