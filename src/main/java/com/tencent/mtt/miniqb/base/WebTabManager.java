/*
 * Manages the browser tabs: an ordered list of at most five user tabs plus a separate home tab
 * that lives in its own container and is never in that list. initialize must run first, since it
 * stores the web settings, container and intent handler that tab creation and URL overriding use,
 * and it builds the home tab. openTab, openInBackground, loadUrl and closeTab create, insert,
 * remove and refocus tabs, and switchToTab shows one tab while hiding the rest. Each tab reports
 * back through the TabEventListener and DownloadListener callbacks, which mostly forward events to
 * MiniQbController.midPageView only when they come from the current tab. Static flags shared by
 * all instances control the one delayed startup check that onPageFinished schedules.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tbscommonbasemodule.tencent.common.http.Apn;
import com.tencent.mtt.miniqb.base.ui.BitmapLoader;
import com.tencent.mtt.miniqb.base.ui.MainWindowProvider;
import com.tencent.mtt.miniqb.base.ui.TabContainer;
import com.tencent.mtt.miniqb.base.ui.jsextension.JsMiniQBExtensions;
import com.tencent.mtt.miniqb.base.ui.menu2.MidPagePopupMenu;
import com.tencent.mtt.miniqb.base.ui.menu2.PopupMenuHolder;
import com.tencent.mtt.miniqb.base.ui.page.SpecialPageHelper;
import com.tencent.mtt.miniqb.basemodule.intent.IntentHandler;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;
import com.tencent.mtt.miniqb.basemodule.stat.StatManager;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.download.business.upgrade.DownloadManager2;
import com.tencent.mtt.miniqb.utils.MidPageSettings;
import com.tbscommonbasemodule.tencent.common.utils.UrlUtils;
import com.tencent.smtt.export.external.interfaces.DownloadListener;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WebTabManager implements TabEventListener, DownloadListener {
    private Context context;
    /**
     * Created by createHomeTab and shown in homeContainer; the callbacks compare against it to
     * ignore or specially handle its events.
     */
    private PageItem homeTab = null; // Simple page tab, not included in tabs
    private IX5WebSettings webSettings = null;
    private int windowMode;
    private IntentHandler handler = null;
    private PageItem currentTab = null;
    private boolean pendingHomeLoad = false;
    private TabContainer tabContainer = null;
    private TabContainer homeContainer = null;
    /**
     * Incremented before each use in createTab, so the home tab built by initialize gets id 101
     * and the first user tab 102.
     */
    private volatile int nextTabId = 100;
    /**
     * Ordered as shown to the user; openTab and openInBackground insert after a given tab, and
     * closeTab refocuses the last entry. Set to null by releaseAll.
     */
    private List<PageItem> tabs;
    /**
     * Set by initialize so that the first finished home-URL load swaps the home tab over to the
     * simple page once.
     */
    private boolean loadSimplePage = false;
    /**
     * Created lazily by getClosedTabIds; a tab whose id is present is shown in home state by
     * switchToTab instead of web state.
     */
    private Set<Integer> closedTabIds;
    /**
     * Static flags shared by every manager; checkEnabled is read both when the startup check is
     * scheduled and again when it runs.
     */
    public static boolean checkEnabled = true;
    public static boolean downloadPromptShown = false;
    public static boolean firstLoadPending = true;
    private static Runnable pendingCheckTask;

    public WebTabManager(Context context) {
        this.tabs = new ArrayList<PageItem>();
        this.context = context;
    }

    private void createHomeTab(Context context) {
        String currentUrl = null;
        if (MiniQbController.getInstance() != null) {
            currentUrl = MiniQbController.getInstance().getCurrentUrl();
        }
        // True when the controller's current URL is the home URL or the simple page, ignoring
        // case; it is passed as createTab's fromOutside argument.
        boolean atHome = !TextUtils.isEmpty(currentUrl)
                && (currentUrl.equalsIgnoreCase("miniqb://home") || currentUrl
                        .equalsIgnoreCase("http://res.example/TES/simple_page.html"));
        homeTab = createTab(context, atHome);
        this.homeContainer.showTab(homeTab);
    }

    private void updateFastScroller() {
        Drawable drawable;
        if (currentTab != null) {
            // The night-mode scroller is used only when the tab is not in day mode and its web
            // view has the page solar flag set; otherwise the normal drawable is used.
            if (!currentTab.isDayMode() && currentTab.getWebView() != null
                    && currentTab.getWebView().getPageSolarEnableFlag()) {
                drawable = ResourceLoader.getDrawable("x5_fast_scroller_nightmode");
            } else {
                drawable = ResourceLoader.getDrawable("x5_fast_scroller");
            }
            if (currentTab != null && drawable != null) {
                currentTab.setFastScrollerDrawable(drawable);
                // The home tab receives the same drawable so both stay consistent.
                if (homeTab != null)
                    homeTab.setFastScrollerDrawable(drawable);
            }
        }
    }

    private void showTabLimitDialog() {
        // The bundle carries the position id and fixed feature and function ids for the update
        // dialog.
        Bundle bundle = new Bundle();
        bundle.putString("param_key_positionid",
                Integer.toString(MiniQbController.getInstance().getMiniQbHelper().getPositionId()));
        bundle.putString("param_key_featureid", "MiniQB");
        bundle.putString("param_key_functionid", "0106");

        DownloadManager downloadManager = DownloadManager.getInstance();

        String title = "升级最新版QQ浏览器";
        String text = "1、支持新建更多窗口；\n2、支持多种手势操作；\n3、窗口切换速度更快，更流畅。";
        String buttonText = "立即升级";
        String startKey = "AATQB72";
        String successKey = "AATQB73";
        String shownKey = "AATQB71";

        // The dialog is parented to the mid-page view's dialog; the start and success keys go to
        // the dialog, while shownKey is reported right after it is requested.
        downloadManager.showUpdateDialog(context, title, text, buttonText,
                ResourceLoader.getDrawable("x5_midpage_update_dlg_banner"), false, false, startKey, successKey, null, bundle,
                MiniQbController.midPageView.getDialog(), null, false);

        StatManager.getInstance().reportEvent(shownKey);
    }

    public PageItem createTab(Context context, boolean fromOutside) {
        // The id is bumped before the tab is built, so ids are unique per manager and never
        // reused, even after a tab closes.
        nextTabId++;
        final PageItem page = new PageItem(context, webSettings, nextTabId, fromOutside);
        page.setTabEventListener(this);
        page.setDownloadListener(this);
        if (page.getWebView() != null) {
            // Exposes the JS extension to page scripts under the name "miniqb".
            page.getWebView().addJavascriptInterface(new JsMiniQBExtensions(), "miniqb");
            // A long press builds a popup menu from the web view's current hit test result and
            // shows it at the hit point, consuming the event.
            page.getWebView().getView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    IX5WebViewBase.HitTestResult hit = page.getWebView().getHitTestResult();
                    MidPagePopupMenu menu = new MidPagePopupMenu(page.getContext(), page, hit, new PopupMenuHolder(page));
                    menu.showAt(hit.getHitTestPoint());
                    menu.show();
                    return true;
                }
            });
        }
        return page;
    }

    @Override
    public Object onCommand(String command, Bundle bundle, PageItem pageitem) {
        // Only the current, non-home tab can trigger this command; every path returns null,
        // including when starting the activity throws.
        if (pageitem != homeTab && pageitem == currentTab && "openBrowserList".equals(command)) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.BROWSABLE");
            String url = bundle.getString("url");
            if (!TextUtils.isEmpty(url))
                intent.setData(Uri.parse(url));
            // A hidden folder named "." plus the package name is created under the public
            // downloads directory if absent, before the VIEW intent is started.
            File downloadDir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            try {
                String folderName = "." + pageitem.getContext().getPackageName();
                File folder = new File(downloadDir, folderName);
                if (!folder.exists())
                    folder.mkdir();
                pageitem.getContext().startActivity(intent);
            } catch (Throwable throwable) {
                return null;
            }
        }
        return null;
    }

    /**
     * Destroys every tab and the home tab, then leaves tabs null. Resetting firstLoadPending lets
     * the next first page load schedule the startup check again.
     */
    public void releaseAll() {
        if (tabs != null) {
            int count = tabs.size();
            for (int i = 0; i < count; i++) {
                PageItem pageitem = tabs.get(i);
                if (pageitem != null)
                    pageitem.destroy();
            }
            tabs.clear();
            tabs = null;
        }
        if (homeTab != null) {
            homeTab.destroy();
            homeTab = null;
        }
        firstLoadPending = true;
    }

    /**
     * Does nothing when the set was never created or does not hold the id.
     */
    public void forgetClosedTab(int tabId) {
        if (closedTabIds != null && closedTabIds.contains(Integer.valueOf(tabId)))
            closedTabIds.remove(Integer.valueOf(tabId));
        return;
    }

    // Function used to switch between tabs

    public void switchToTab(int tabId, boolean force) {
        // Go through all the tabs
        for (PageItem pageitem : getTabs()) {
            // Each non-null tab is either shown (the match) or hidden (all others), and every
            // non-null tab is refreshed whatever its state.
            if (pageitem != null) {
                if (pageitem.getId() == tabId) {
                    // force forces the show steps even when the tab is already current. closeTab
                    // relies on this because it sets currentTab before calling here.
                    if (pageitem != currentTab || force) {
                        pageitem.getView().setLayoutParams(
                                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        pageitem.getView().setVisibility(View.VISIBLE);
                        pageitem.onShow();
                        tabContainer.showTab(pageitem);
                        currentTab = pageitem;
                        if (MiniQbController.midPageView != null) {
                            MiniQbController.midPageView.prepareTabSwitch();
                            // A tab whose id is in the closed set is shown in home state;
                            // otherwise the mid-page view switches to web state and refreshes its
                            // controls for the tab.
                            if (getClosedTabIds().contains(Integer.valueOf(currentTab.getId()))) {
                                MiniQbController.midPageView.showHomeState(false);
                            } else {
                                MiniQbController.midPageView.showWebState(false);
                                MiniQbController.midPageView.updateForTab(currentTab);
                            }
                        }
                        pageitem.getView().setVisibility(View.VISIBLE);
                        pageitem.onShow();
                    }
                } else {
                    pageitem.getView().setVisibility(View.INVISIBLE);
                    pageitem.onHide();
                    tabContainer.hideTab(pageitem);
                }
                pageitem.refresh();
            }
        }

        // After the switch, a special page gets button 12 relabelled with the day or night label
        // depending on the app's night mode.
        if (MiniQbController.midPageView != null) {
            MiniQbController.midPageView.dismissPopups();
            if (currentTab != null && SpecialPageHelper.isSpecialPage(currentTab.getUrl())) {
                String label = SpecialPageHelper.defaultLabel;
                if (AppState.getInstance().isNightMode())
                    label = SpecialPageHelper.nightLabel;
                MiniQbController.midPageView.updateButton(12, label);
            }
        }
    }

    // Function used to open the home url
    public void openHome(Context context) {
        // The true flag appends the new tab at the end of the list; the five-tab limit in openTab
        // still applies.
        openTab("miniqb://home", context, true);
    }

    @Override
    public void onTabFocused(PageItem pageitem) {
        // Focusing a tab closes an open menu and refreshes the toolbar; with no menu showing this
        // does nothing.
        if (MiniQbController.midPageView != null && MiniQbController.midPageView.isMenuShowing()) {
            MiniQbController.midPageView.hideMenu();
            MiniQbController.midPageView.refreshToolbar();
        }
    }

    @Override
    public void onHistoryAdded(IX5WebHistoryItem item, int index, PageItem pageitem) {
        // Events from the home tab or from background tabs are ignored.
        if (pageitem != homeTab && pageitem == currentTab && MiniQbController.midPageView != null)
            MiniQbController.midPageView.onHistoryAdded(item);
    }

    @Override
    public void onHistoryNavigate(IX5WebHistoryItem item, PageItem pageitem) {
        if (pageitem != homeTab && pageitem == currentTab) {
            // When the navigated page is not ready, the tab reloads instead of notifying the
            // mid-page view.
            if (!pageitem.isPageReady())
                pageitem.reload();
            else {
                if (MiniQbController.midPageView != null)
                    MiniQbController.midPageView.onHistoryNavigate(item);
            }
        }
    }

    /**
    * This function is used to initialize this object
    */
    public void initialize(IX5WebSettings settings, int positionId, TabContainer pageContainer,
            TabContainer homePageContainer, String url) {
        // windowMode is later applied to every new tab and checked against 7 in loadUrl to add a
        // request header.
        webSettings = settings;
        windowMode = positionId;
        tabContainer = pageContainer;
        homeContainer = homePageContainer;
        // Both flags are consumed later: pendingHomeLoad by the first URL override on the home
        // tab, loadSimplePage by the first finished home-URL load.
        loadSimplePage = true;
        pendingHomeLoad = true;
        handler = new IntentHandler(context);
        // Must come last, since createTab reads webSettings and createHomeTab shows into
        // homeContainer, both set just above.
        createHomeTab(context);
    }

    @Override
    public void onProgressChanged(IX5WebViewBase webView, int progress, PageItem pageitem) {
        // Progress is forwarded only for the current, non-home tab, and not while the web view is
        // on the home URL or the tab is on the simple page.
        if (pageitem != homeTab && pageitem == currentTab && MiniQbController.midPageView != null
                && webView != null && webView.getUrl() != null
                && !webView.getUrl().equalsIgnoreCase("miniqb://home")
                && !pageitem.getUrl().equalsIgnoreCase(
                        "http://res.example/TES/simple_page.html")) {
            MiniQbController.midPageView.updateForTab(pageitem);
            // Update the ProgressBar
            if (-1 != progress
                    && (MiniQbController.midPageView.getProgressBar() != null)
                    && (MiniQbController.midPageView.getProgressBar().getProcessState() == 0)) {
                MiniQbController.midPageView.getProgressBar().setProcessState((byte) 2);
            }
        }
    }

    @Override
    public void onPageStarted(IX5WebViewBase webView, String url, Bitmap favicon,
            PageItem pageitem) {
        if (pageitem == currentTab && MiniQbController.midPageView != null) {
            MiniQbController.midPageView.updateForTab(pageitem);

            // A bar still showing progress from a previous page is put back to state 0 when a new
            // page starts.
            if ((MiniQbController.midPageView.getProgressBar() != null)
                    && (MiniQbController.midPageView.getProgressBar().getProgress() != 0))
                MiniQbController.midPageView.getProgressBar().setProcessState((byte) 0);
        }
    }

    @Override
    public void onReceivedTitle(IX5WebViewBase webView, String title, PageItem pageitem) {
        if (pageitem == currentTab && MiniQbController.midPageView != null)
            MiniQbController.midPageView.setTitle(title);
    }

    public void loadUrlInTab(String url, Context context) {
        // Falls back to the home tab's context when none is given; with no context at all nothing
        // happens.
        if (context == null && homeTab != null)
            context = homeTab.getContext();
        if (context != null) {
            try {
                // With no tabs, url is ignored and a new home tab is opened instead.
                if (tabs.size() == 0) {
                    openHome(context);
                } else if (currentTab != null) {
                    currentTab.getView().setVisibility(View.VISIBLE);
                    currentTab.onShow();
                    currentTab.loadUrl(url);

                    if (MiniQbController.midPageView != null) {
                        // Loading the home URL while the mid-page view is in home mode takes the
                        // tab out of the closed set; any other load refreshes the view for the
                        // tab.
                        if ("miniqb://home".equals(url)
                                && MiniQbController.midPageView.isHomeMode()) {
                            int tabId = currentTab.getId();
                            getClosedTabIds().remove(Integer.valueOf(tabId));
                        } else {
                            MiniQbController.midPageView.updateForTab(currentTab);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public void loadUrl(String url, Context context, boolean isRealPage) {
        // The five-tab limit is checked first, even when a current tab exists and no new tab would
        // be created.
        if (tabs.size() == 5) {
            showTabLimitDialog();
            return;
        }
        if (MiniQbController.midPageView != null) {
            MiniQbController.midPageView.dismissPopups();
        }
        try {
            // With no current tab, a new tab is created, sized to fill its parent, added at the
            // end and made current before the URL is loaded.
            if (currentTab == null) {
                PageItem pageitem = createTab(context, true);
                pageitem.getView().setLayoutParams(
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                pageitem.setWindowMode(windowMode);
                TextSizeManager.getInstance().applyTextSize(pageitem);
                tabContainer.showTab(pageitem);
                tabs.add(pageitem);
                currentTab = pageitem;
            }
            // For a real page other than home, the home URL is loaded first so it sits beneath the
            // page in history, and the home page is hidden.
            if (!"miniqb://home".equals(url) && isRealPage) {
                currentTab.loadUrl("miniqb://home");
                currentTab.setHomePageVisible(false);
                String bannerUrl = "http://res.example/portal/img/banner.png";
                BitmapLoader.BitmapLoadCallback callback = new BitmapLoader.BitmapLoadCallback() {

                    @Override
                    public void onLoaded(Bitmap bitmap, Object owner) {
                        if (bitmap != null)
                            MiniQbController.snapshot = bitmap;
                    }

                };
                // Loads the banner asynchronously; the callback replaces MiniQbController.snapshot
                // only when a bitmap arrives.
                BitmapLoader.load(bannerUrl, null, callback);
            }

            // In window mode 7, non-home URLs are loaded with an extra X-Q-ICON: 1 header; every
            // other case loads without extra headers.
            if (url.equalsIgnoreCase("miniqb://home") || windowMode != 7) {
                currentTab.loadUrl(url);
            } else {
                Map<String, String> map = new HashMap<String, String>();
                map.put("X-Q-ICON", "1");

                currentTab.loadUrl(url, map);
            }

            if (MiniQbController.midPageView != null) {
                if ("miniqb://home".equals(url) && MiniQbController.midPageView.isHomeMode()) {
                    int tabId = currentTab.getId();
                    getClosedTabIds().remove(Integer.valueOf(tabId));
                } else {
                    MiniQbController.midPageView.updateForTab(currentTab);
                }
            }
            updateFastScroller();
        } catch (Exception exception) {
        }
    }

    // This function is used to fetch the current tab
    public PageItem getCurrentPage() {
        return currentTab;
    }

    /**
     * This function is used to close a tab
     * 
     * @param tabId The tab id
     */
    public void closeTab(int tabId) {
        // Removes the first tab with a matching id through the iterator, destroys it and drops its
        // id from the closed set; an unknown id removes nothing.
        Iterator<PageItem> iterator = tabs.iterator();

        do {
            if (!iterator.hasNext())
                break;
            PageItem pageitem = iterator.next();
            if (pageitem != null && pageitem.getId() == tabId) {
                tabContainer.hideTab(pageitem);

                iterator.remove();

                pageitem.destroy();

                forgetClosedTab(tabId);
                break;
            }
        } while (true);

        // Currently there is not any tab -- open homepage
        if (tabs.size() == 0) {
            openHome(context);

        } else // Focus on the last tab
        {
            // Example: with tabs 102, 103, 104 and 103 closed, the list becomes 102, 104 and tab
            // 104 becomes current. Force is needed because currentTab is already set here.
            currentTab = tabs.get(tabs.size() - 1);

            switchToTab(currentTab.getId(), true);
        }
    }

    @Override
    public void onHistoryUpdated(IX5WebHistoryItem item, PageItem pageitem) {
        // Only the current, non-home tab reports history updates to the mid-page view.
        if (pageitem != homeTab && pageitem == currentTab && MiniQbController.midPageView != null)
            MiniQbController.midPageView.onHistoryUpdated(item, null, false);
    }

    /**
     * Opens a tab without making it current, subject to the same five-tab limit; currentTab and
     * the shown tab do not change.
     */
    public void openInBackground(String url, Context context) {
        if (tabs.size() == 5) {
            showTabLimitDialog();
            return;
        }
        if (MiniQbController.midPageView != null) {
            MiniQbController.midPageView.dismissPopups();
        }
        PageItem pageitem;
        int index;
        try {
            pageitem = createTab(context, false);
            pageitem.getView().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            pageitem.setWindowMode(windowMode);
            TextSizeManager.getInstance().applyTextSize(pageitem);
            // The tab is briefly shown in the container and then made invisible, and it is hidden
            // again once its loads are started.
            pageitem.onShow();
            tabContainer.showTab(pageitem);
            pageitem.getView().setVisibility(View.INVISIBLE);
            // Insert it after the current tab
            if (currentTab != null) {
                index = tabs.indexOf(currentTab);
                if (index >= 0) {
                    tabs.add(index + 1, pageitem);
                } else {
                    tabs.add(pageitem);
                }
            } else {
                tabs.add(pageitem);
            }

            // As in openTab, a non-home URL is loaded on top of the home URL so home sits beneath
            // it in history.
            if (!"miniqb://home".equals(url))
                pageitem.loadUrl("miniqb://home");
            pageitem.loadUrl(url);

            pageitem.onHide();

            tabContainer.hideTab(pageitem);
        } catch (Exception exception) {
        }
    }

    public void openTab(String url, Context context, boolean atEnd) {
        if (tabs.size() == 5) {
            showTabLimitDialog();
            return;
        }

        if (MiniQbController.midPageView != null) {
            MiniQbController.midPageView.dismissPopups();
        }

        // The previous current tab is kept so it can be hidden once the new tab is current, and so
        // the new tab can be inserted after it when atEnd is false.
        PageItem previousTab = currentTab;
        try {
            String controllerUrl = null;
            if (MiniQbController.getInstance() != null) {
                controllerUrl = MiniQbController.getInstance().getCurrentUrl();
            }
            // True when the controller URL is empty or is neither the home URL nor the simple
            // page; it becomes the new tab's fromOutside flag.
            boolean notAtHome = TextUtils.isEmpty(controllerUrl)
                    || (!controllerUrl.equalsIgnoreCase("miniqb://home") && !controllerUrl
                            .equalsIgnoreCase("http://res.example/TES/simple_page.html"));
            PageItem pageitem = createTab(context, notAtHome);
            pageitem.getView().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            pageitem.setWindowMode(windowMode);
            TextSizeManager.getInstance().applyTextSize(pageitem);
            tabContainer.showTab(pageitem);
            // Example: with tabs A (current) and B and atEnd false, the new tab N is placed after
            // A, giving A, N, B; with atEnd true it is appended.
            if (!atEnd && previousTab != null) {
                int index = tabs.indexOf(previousTab);
                if (index >= 0) {
                    tabs.add(index + 1, pageitem);
                } else {
                    tabs.add(pageitem);
                }
            } else {
                tabs.add(pageitem);
            }
            currentTab = pageitem;
            if (!"miniqb://home".equals(url)) {
                currentTab.loadUrl("miniqb://home");
                currentTab.setHomePageVisible(false);
            }
            currentTab.loadUrl(url);

            // The old tab is hidden only after the new one is current and loading, so one tab
            // stays shown throughout.
            if (previousTab != null) {
                previousTab.getView().setVisibility(View.INVISIBLE);
                previousTab.onHide();
                tabContainer.hideTab(previousTab);
            }

            if (MiniQbController.midPageView != null) {
                if ("miniqb://home".equals(url) && MiniQbController.midPageView.isHomeMode()) {
                    int tabId = currentTab.getId();
                    getClosedTabIds().remove(Integer.valueOf(tabId));
                } else {
                    MiniQbController.midPageView.updateForTab(currentTab);
                }
            }
        } catch (Exception exception) {
        }

        // Runs even when the block above threw, using whatever tab is current then.
        updateFastScroller();
    }

    @Override
    public boolean shouldOverrideUrl(IX5WebViewBase webView, String url, PageItem pageitem) {
        // For the home tab every URL is consumed: the first override after initialize loads inside
        // the home tab, and later ones go to the current user tab.
        boolean handled = true;
        if (pageitem == homeTab) {
            if (pendingHomeLoad) {
                homeTab.loadUrl(url);
                pendingHomeLoad = false;
            } else {
                loadUrlInTab(url, context);
            }
        } else {
            if (!TextUtils.isEmpty(url)) {
                // For other tabs, URLs the intent handler accepts are consumed, and non-web
                // schemes go to handleScheme with the page's URL; other web URLs return false so
                // the web view loads them itself.
                if (handler.handleUrl(url))
                    return true;
                if (!UrlUtils.isWebUrl(url)) {
                    handler.handleScheme(context, webView.getUrl(), url, 2);
                    return true;
                }
            }
            handled = false;
        }
        return handled;
    }

    public PageItem getSearchPage() {
        return homeTab;
    }

    private boolean analyticsSent = false;

    @Override
    public void onPageFinished(IX5WebViewBase webView, String url, PageItem pageitem) {
        // Runs once per manager, on the first finished non-home URL from a non-home tab; a silent
        // download starts only on Wi-Fi with both the feature switch and the Wi-Fi setting
        // enabled.
        if (!analyticsSent && pageitem != homeTab && !"miniqb://home".equals(url)) {
            analyticsSent = true;
            boolean wifiControlStatus = MidPageSettings.getWifiControlStatus(context);
            if (Apn.isWifiMode() && FeatureSwitches.getInstance(context).isAllowSilentDownloadQb() && wifiControlStatus) {
                DownloadManager2.getInstance().startDownload(context);
            }
        }

        if (pageitem == currentTab || pageitem == homeTab) {
            if (MiniQbController.midPageView != null)
                MiniQbController.midPageView.setLoadFinished(true);
            // The event is reported for each finished load on the current or home tab, except the
            // first home-URL load while loadSimplePage is still set.
            if (!loadSimplePage || !"miniqb://home".equals(url))
                StatManager.getInstance().reportEvent("AATQB67");
            if (loadSimplePage && "miniqb://home".equals(url)) {
                // Load the simple_page_url
                homeTab.loadUrl("http://res.example/TES/simple_page.html");
                loadSimplePage = false;
            }
            // Update the ProgressBar
            if (MiniQbController.midPageView != null && MiniQbController.midPageView.getProgressBar() != null)
                MiniQbController.midPageView.getProgressBar().setProcessState((byte) 1);

            // Schedules at most one check until releaseAll resets firstLoadPending; the flag is
            // cleared only when the install block dialog switch is on, so otherwise later loads
            // try again.
            if (firstLoadPending && checkEnabled) {
                if (FeatureSwitches.getInstance(context).isInstallBlockDlgEnabled()) {
                    firstLoadPending = false;
                    // The task is built again for each post, with this manager's context.
                    pendingCheckTask = new StartupCheckTask(context);
                    // The task is posted on the finished page's view and runs 8000 ms later.
                    pageitem.getView().postDelayed(pendingCheckTask, 8000);
                }
            }
        }
    }

    public List<PageItem> getTabs() {
        return tabs;
    }

    public Set<Integer> getClosedTabIds() {
        // Created on first use so callers never receive null.
        if (closedTabIds == null)
            closedTabIds = new HashSet<Integer>();
        return closedTabIds;
    }

    public int getPositionId() {
        return windowMode;
    }

    /**
     * Both navigation checks answer false when there is no current tab and otherwise delegate to
     * it.
     */
    public boolean canGoBack() {
        if (currentTab == null) {
            return false;
        } else {
            return currentTab.canGoBack();
        }
    }

    public boolean canGoForward() {
        if (currentTab == null) {
            return false;
        } else {
            return currentTab.canGoForward();
        }
    }

    /**
     * Runs on the view's thread after the delay posted by onPageFinished. It checks checkEnabled
     * again, so clearing the flag in the meantime cancels its effect.
     */
    public static class StartupCheckTask implements Runnable {

        private Context context;

        public StartupCheckTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            if (checkEnabled) {
                // downloadPromptShown is set only when no download is in progress; the prompt is
                // shown only while the mid-page view is showing.
                if (!DownloadManager2.getInstance().isDownloading()) {
                    downloadPromptShown = true;
                }
                if (MiniQbController.midPageView != null
                        && MiniQbController.midPageView.isShowing()) {
                    MiniQbController.midPageView.showPrompt(context);
                }
            }
        }
    }

    @Override
    public void onDownloadVideo(String url, long contentLength, int downloadIndex) {

    }

    @Override
    public void onDownloadStart(String url, String userAgent, byte[] postData, String mimetype,
            String contentDisposition, String webIp, long contentLength, String title,
            String referer) {
        // Downloads are handed to the controller with the main window's activity; the other two
        // download callbacks do nothing.
        MiniQbController.getInstance().startByteDownload(
                MainWindowProvider.getInstance().getActivity(), url,
                userAgent, postData, mimetype, contentDisposition,
                webIp, contentLength, title, referer);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String mimetype,
            String contentDisposition, long contentLength) {
    }

}
