/*
 * Opens the mid page through MidPage's static entry points on the MiniQbHost server. The tests tap
 * views by their visible text and watch the controller's page view, the tab manager's current page
 * and the host's callback list. Most tests open page A first, then change tabs, history, menu
 * modes or the window state, and wait for titles or view states to settle.
 */
package com.tencent.mtt.miniqb.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.miniqb.MiniQbHost;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.base.ui.ViewRegistry;
import com.tencent.mtt.miniqb.base.ui.jsextension.JsMiniQBExtensions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The mid page window through MidPage's entry points, as a host starts it and a user taps it. */
@RunWith(RobolectricTestRunner.class)
public class MidPageTest {
    /**
     * The rule gives each test a new server and activity and closes the mini browser afterwards.
     */
    @Rule
    public final MiniQbHost host = new MiniQbHost();

    /**
     * Both served titles contain "页面", so waiting for it in the top bar means the first page has
     * loaded; the open view is then read from the controller's static field.
     */
    private MidPageView open(String path) {
        assertEquals(0, host.start("mini", host.url(path)));
        host.waitFor(() -> host.topBar().contains("页面"));
        return MiniQbController.midPageView;
    }

    private String title() {
        return MiniQbController.getInstance().getMiniQbHelper().getCurrentPage().getTitle();
    }

    @Test
    public void openShowsTheTitleAndCallsBack() {
        MidPageView page = open("/a.html");
        assertTrue(page.isShowing());
        assertEquals("页面 A", page.getCurrentTitle());
        assertTrue(host.topBar(), host.topBar().contains("页面 A"));
        assertEquals(Arrays.asList("openMiniQb"), host.callbacks());
    }

    @Test
    public void userAgentIsTheOneThePagesLoadWith() {
        open("/a.html");
        String ua = MiniQbController.getInstance().getMiniQbHelper().getCurrentPage().getSettings().getUserAgentString();
        assertNotNull(ua);
        assertEquals(ua, MidPage.getMiniQBUA());
    }

    @Test
    public void invalidContextOrEmptyUrlIs1001() {
        // An application context rather than an activity, or JSON with an empty url, is refused
        // with 1001, and no page view is created.
        assertEquals(1001, MidPage.startQBWeb(host.activity.getApplicationContext(), host.url("/a.html")));
        assertEquals(1001, MidPage.startQBWeb(host.activity, "test", "{\"url\": \"\"}"));
        assertNull(MiniQbController.midPageView);
    }

    @Test
    public void secondTabThenSwitchBackThroughTheTabList() {
        open("/a.html");
        // The view reading "1" opens the tab list, where "新建窗口" adds a second tab that becomes
        // current; afterwards the same view reads "2".
        host.tap("1");
        host.tap("新建窗口");
        WebTabManager tabs = MiniQbController.getInstance().getMiniQbHelper();
        assertEquals(2, tabs.getTabs().size());
        assertSame(tabs.getTabs().get(1), tabs.getCurrentPage());
        host.tap("2");
        host.tap("页面 A");
        assertSame(tabs.getTabs().get(0), tabs.getCurrentPage());
        assertTrue(host.topBar(), host.topBar().contains("页面 A"));
        // Switching onto the home tab puts its image on the home button, not its name in the top bar.
        PageItem home = tabs.getTabs().get(1);
        host.tap("2");
        // The tab list labels the home tab with its title, or with its url when the title is
        // empty.
        host.tap(TextUtils.isEmpty(home.getTitle()) ? home.getUrl() : home.getTitle());
        assertFalse(host.topBar(), host.topBar().contains("x5_midpage"));
        // Index 1 of getCompoundDrawables is the top drawable, where the home image is expected.
        assertNotNull(((TextView) host.find("主页")).getCompoundDrawables()[1]);
    }

    @Test
    public void backAndForwardFromTheNavigationBar() {
        open("/a.html");
        // The progress bar must be visible while B loads, before B's title appears.
        MidPage.useQBWebLoadUrl(host.url("/b.html"));
        host.waitFor(() -> MiniQbController.midPageView.getProgressBar().getVisibility() == View.VISIBLE);
        host.waitFor(() -> "页面 B".equals(title()));
        host.tap("后退");
        host.waitFor(() -> "页面 A".equals(title()));
        assertTrue(host.topBar(), host.topBar().contains("页面 A"));
        host.tap("前进");
        host.waitFor(() -> "页面 B".equals(title()));
        assertTrue(host.topBar(), host.topBar().contains("页面 B"));
    }

    @Test
    public void homeTabGetsTheSimplePageAndATelLinkThereShowsTheErrorPage() {
        open("/a.html");
        // "主页" switches to the search page, whose address is simple_page.html. Loading a tel:
        // address in that page shows the error text, with the address on the second line.
        host.tap("主页");
        PageItem home = MiniQbController.getInstance().getMiniQbHelper().getSearchPage();
        assertEquals("http://res.example/TES/simple_page.html", home.getUrl());
        home.loadUrl("tel:10086");
        host.idle();
        assertNotNull(host.find("网页无法打开\ntel:10086"));
    }

    @Test
    public void thePageScriptShowsThePushBubbleAndOpensItsUrl() throws Exception {
        open("/a.html");
        android.webkit.WebView web = (android.webkit.WebView) MiniQbController.getInstance().getMiniQbHelper()
                .getCurrentPage().getWebView().getView();
        // The shadow WebView returns the object the page registered under the name "miniqb", so
        // the test can call it as page script would.
        JsMiniQBExtensions script = (JsMiniQBExtensions) shadowOf(web).getJavascriptInterface("miniqb");
        script.showADPushBubble("{\"targeturl\": \"\"}");
        host.idle();
        assertEquals(View.VISIBLE, MiniQbController.midPageView.getAdPushBubble().getVisibility());
        // The engine calls the page script on a thread of its own; the page may give the target id as a number.
        Thread engine = new Thread(() -> script.openADPushUrl("{\"targeturl\": \"" + host.url("/b.html") + "\", \"targetid\": 2}"));
        engine.start();
        // join makes sure the call has returned on the other thread before the looper is run to
        // see its effect.
        engine.join();
        host.waitFor(() -> "页面 B".equals(title()));
    }

    @Test
    public void anInstalledFullBrowserIsStartedNotDownloaded() {
        PackageInfo qb = new PackageInfo();
        qb.packageName = "com.tencent.mtt";
        // Registering the package in the shadow package manager makes openOrDownloadQb see it as
        // installed, so the given launch intent must be started instead of a download of
        // /file.txt.
        shadowOf(host.activity.getPackageManager()).installPackage(qb);
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("qb://home"));
        MidPageView.openOrDownloadQb(host.activity, host.url("/file.txt"), null, launch, null);
        assertEquals(launch, shadowOf(host.activity).getNextStartedActivity());
    }

    @Test
    public void nightModeAndFullScreenFromTheMenu() {
        MidPageView page = open("/a.html");
        host.tap("菜单");
        host.tap("夜间模式");
        // Night mode is global app state; it also turns off day mode on the current page and shows
        // a toast.
        assertTrue(AppState.getInstance().isNightMode());
        assertFalse(MiniQbController.getInstance().getMiniQbHelper().getCurrentPage().isDayMode());
        assertEquals("夜间模式已开启", ShadowToast.getTextOfLatestToast());
        host.tap("菜单");
        host.tap("全屏模式");
        assertTrue(page.isFullScreen());
    }

    @Test
    public void nightFullscreenOpenShowsNightAndKeepsTheTopBarHidden() {
        // The night full-screen start returns 0 and must paint the top bar 0xff22262b while
        // keeping it GONE.
        assertEquals(0, MidPage.startQBWebWithNightFullscreenMode(host.activity, host.url("/a.html"), 0));
        host.waitFor(() -> "页面 A".equals(title()));
        View topBar = ViewRegistry.cache.get("topbar").get();
        assertEquals(0xff22262b, ((ColorDrawable) topBar.getBackground()).getColor());
        assertFalse(MiniQbController.getInstance().getMiniQbHelper().getCurrentPage().isDayMode());
        assertEquals(View.GONE, topBar.getVisibility());
    }

    @Test
    public void promptBarModeKeepsTheTopBarHidden() {
        // The extra argument "windowType=1" selects the prompt-bar window, in which the top bar
        // stays GONE.
        assertEquals(0, host.start("mini", host.url("/a.html"), "windowType=1"));
        host.waitFor(() -> "页面 A".equals(title()));
        assertEquals(View.GONE, ViewRegistry.cache.get("topbar").get().getVisibility());
    }

    @Test
    public void aRedirectToATelLinkDials() {
        open("/a.html");
        MidPage.useQBWebLoadUrl(host.url("/dial"));
        host.waitFor(() -> {
            // peekNextStartedActivity does not consume the intent, so polling it repeatedly leaves
            // it in place.
            Intent started = shadowOf(host.activity).peekNextStartedActivity();
            return started != null && Intent.ACTION_DIAL.equals(started.getAction());
        });
        // The taken redirect is cancelled: page A and its address stay, and the load ends.
        host.idle();
        assertEquals(host.url("/a.html"), MiniQbController.getInstance().getMiniQbHelper().getCurrentPage().getUrl());
        assertEquals(View.GONE, MiniQbController.midPageView.getProgressBar().getVisibility());
    }

    @Test
    public void closeCallsBack() {
        open("/a.html");
        // The static close triggers the host's closeMiniQb callback and clears the controller's
        // page view.
        MidPage.closeMiniQB();
        host.idle();
        assertEquals(Arrays.asList("openMiniQb", "closeMiniQb"), host.callbacks());
        assertNull(MiniQbController.midPageView);
        // The IMiniQBManager face closes it the same way, answers 0 and leaves its own callback alone.
        open("/a.html");
        assertEquals(0, MidPageManager.getInstance().closeMiniQB(value -> fail(value)));
        host.idle();
        assertNull(MiniQbController.midPageView);
    }

    @Test
    public void aSecondOpenReplacesThePageAndCloseStillCallsBack() {
        open("/a.html");
        // Opening while a page is shown closes the first page, which is why "closeMiniQb" comes
        // between the two opens in the callback list.
        MidPageView second = open("/b.html");
        assertTrue(second.isShowing());
        MidPage.closeMiniQB();
        host.idle();
        assertEquals(Arrays.asList("openMiniQb", "closeMiniQb", "openMiniQb", "closeMiniQb"), host.callbacks());
        assertFalse(second.isShowing());
    }
}
