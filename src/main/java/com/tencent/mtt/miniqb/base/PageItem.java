/*
 * Wraps one engine web view in a FrameLayout and registers itself as that view's client and chrome
 * client. Engine callbacks first update the tab's own flags and PageStateInfo, then go on to the
 * TabEventListener. During a load, goBack/goForward and doUpdateVisitedHistory set flags that
 * onPageFinished reads and clears to decide which history event to report, so the order is start,
 * history update, finish. If the wrapper or the web view is missing, the frame stays empty and
 * every method that needs the web view does nothing or returns null, false or day mode.
 */
package com.tencent.mtt.miniqb.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.ui.BitmapLoader;
import com.tencent.mtt.miniqb.base.ui.MainWindowProvider;
import com.tencent.mtt.miniqb.base.ui.addressbar.HistoryModel;
import com.tencent.mtt.miniqb.base.ui.addressbar.PageStateInfo;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.interfaces.DownloadListener;
import com.tencent.smtt.export.external.interfaces.IX5WebBackForwardList;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;

import java.util.Map;

/**
 * One page tab: a web view of the engine (made by MidPageWebViewWrapper.creatWebView) in a frame
 * that also shows the error page. Every page event goes to the tab's TabEventListener and
 * downloads to its DownloadListener.
 */
public class PageItem implements IX5WebViewClient, IX5WebChromeClient {
    /**
     * Loads of this URL are never added to HistoryModel, and the web view is hidden for it while
     * homePageVisible is false.
     */
    private static final String HOME_URL = "miniqb://home";

    private final Context context;
    private final int id;
    // 1: opened for a URL from outside, with the home page loaded behind it; 0: opened by the user.
    private final int openMode;
    private final FrameLayout view;
    private final IX5WebViewBase webView;
    /**
     * Its state moves to loading when a page starts and to title when a title arrives.
     */
    private final PageStateInfo stateInfo = new PageStateInfo();
    private TabEventListener tabEventListener;
    private TextView errorView;
    /**
     * False from onPageStarted until onPageFinished, so it is true only after a load completes.
     */
    private boolean pageReady = false;
    private boolean homePageVisible = true;
    /**
     * Set by goBack/goForward and cleared in onPageFinished, marking the history change of that
     * load as back/forward movement.
     */
    private boolean navigating = false;
    /**
     * Set by doUpdateVisitedHistory and cleared in onPageFinished; only a load that set it reports
     * a history event.
     */
    private boolean historyChanged = false;
    /**
     * Read only when historyChanged is set, and every doUpdateVisitedHistory overwrites it, so a
     * value never carries over from an earlier load.
     */
    private boolean historyReload = false;
    /**
     * Reset at every page start, since a selection does not survive a new page.
     */
    private boolean inSelection = false;
    private Dialog menuController;
    /**
     * Position of the last finger-down in the web view's own coordinates, updated by the touch
     * listener.
     */
    private final Point lastTouchPoint = new Point();

    /**
     * settings may be null; when given, its text size and image loading are applied to the page.
     */
    public PageItem(Context context, IX5WebSettings settings, int id, boolean fromOutside) {
        this.context = context;
        this.id = id;
        this.openMode = fromOutside ? 1 : 0;
        view = new FrameLayout(context);
        // The web view can only be made through the controller's wrapper, so a missing wrapper and
        // a failed creation end the same way.
        MidPageWebViewWrapper wrapper = MiniQbController.getInstance().getWebViewWrapper();
        webView = wrapper == null ? null : wrapper.creatWebView(context);
        // Returning early leaves an empty frame with no clients or touch listener, which is why
        // every later method checks webView for null.
        if (webView == null) {
            return;
        }
        // wrapper is not null here, because a null wrapper would have given a null webView and
        // returned above.
        wrapper.setIsMiniQB(webView);
        webView.setWebViewClient(this);
        webView.setWebChromeClient(this);
        view.addView(webView.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshSkin();
        // Every tap records its point and tells the listener this tab took focus, which is how the
        // owner learns the current tab.
        webView.getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastTouchPoint.set((int) event.getX(), (int) event.getY());
                    if (tabEventListener != null) {
                        tabEventListener.onTabFocused(PageItem.this);
                    }
                }
                // Returning false leaves the touch to the web view, so scrolling and clicks still
                // work.
                return false;
            }
        });
        // Only text size and image loading are carried over from the given settings.
        if (settings != null) {
            webView.getSettings().setTextSize(settings.getTextSize());
            webView.getSettings().setLoadsImagesAutomatically(settings.getLoadsImagesAutomatically());
        }
    }

    public void setTabEventListener(TabEventListener listener) {
        tabEventListener = listener;
    }

    public void setDownloadListener(DownloadListener listener) {
        if (webView != null) {
            webView.setDownloadListener(listener);
        }
    }

    public Context getContext() {
        return context;
    }

    public int getId() {
        return id;
    }

    public int getOpenMode() {
        return openMode;
    }

    public View getView() {
        return view;
    }

    public IX5WebViewBase getWebView() {
        return webView;
    }

    public IX5WebSettings getSettings() {
        return webView == null ? null : webView.getSettings();
    }

    public PageStateInfo getStateInfo() {
        return stateInfo;
    }

    /** The page's position id for the engine (WebTabManager hands in its window mode). */
    public void setWindowMode(int mode) {
        MidPageWebViewWrapper wrapper = MiniQbController.getInstance().getWebViewWrapper();
        if (wrapper != null) {
            // Passes the mode on unchanged; without a wrapper nothing is set.
            wrapper.setMiniQBSourcePosID(webView, mode);
        }
    }

    /** With false, the web view stays hidden while the home page is the one shown. */
    public void setHomePageVisible(boolean visible) {
        homePageVisible = visible;
        updateVisibility(getUrl());
    }

    private void updateVisibility(String url) {
        if (webView != null) {
            boolean hide = !homePageVisible && HOME_URL.equals(url);
            webView.getView().setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public void loadUrl(String url, Map<String, String> headers) {
        if (webView != null) {
            webView.loadUrl(url, headers);
        }
    }

    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public boolean canGoForward() {
        return webView != null && webView.canGoForward();
    }

    public void goBack() {
        if (canGoBack()) {
            // The flag is set before the engine moves, so the history update of that load is
            // reported as navigation.
            navigating = true;
            webView.goBack();
        }
    }

    public void goForward() {
        if (canGoForward()) {
            navigating = true;
            webView.goForward();
        }
    }

    public String getUrl() {
        return webView == null ? null : webView.getUrl();
    }

    public String getTitle() {
        return webView == null ? null : webView.getTitle();
    }

    public boolean isPageReady() {
        return pageReady;
    }

    public void onShow() {
        // The pause and resume calls reach only a platform WebView; any other view type is left as
        // it is.
        if (webView != null && webView.getView() instanceof android.webkit.WebView) {
            ((android.webkit.WebView) webView.getView()).onResume();
        }
    }

    public void onHide() {
        if (webView != null && webView.getView() instanceof android.webkit.WebView) {
            ((android.webkit.WebView) webView.getView()).onPause();
        }
    }

    public void clearFocus() {
        view.clearFocus();
    }

    /** Redraws the page with the current skin. */
    public void refresh() {
        refreshSkin();
        view.invalidate();
    }

    public boolean isDayMode() {
        IX5WebSettingsExtension ext = settingsExtension();
        // With no settings extension this counts as day mode.
        return ext == null || ext.getDayOrNight();
    }

    private IX5WebSettingsExtension settingsExtension() {
        if (webView == null || webView.getX5WebViewExtension() == null) {
            return null;
        }
        return webView.getX5WebViewExtension().getSettingsExtension();
    }

    /** Takes the window's day or night mode: the page's flag, a light or dark background and error text. */
    public void refreshSkin() {
        boolean day = MainWindowProvider.getInstance().isDayMode();
        // The engine mode is switched only when it differs from the window's, so an unchanged skin
        // does not touch the web view.
        if (webView != null && isDayMode() != day) {
            webView.setDayOrNight(day);
        }
        // The frame's own background shows behind the page and the error text, dark in night mode.
        view.setBackgroundColor(day ? Color.WHITE : Color.rgb(0x22, 0x26, 0x2e));
        if (errorView != null) {
            errorView.setTextColor(day ? Color.DKGRAY : Color.LTGRAY);
        }
    }

    public void setFastScrollerDrawable(Drawable drawable) {
        // setVerticalScrollbarThumbDrawable exists only from API 29 (Q); below that the call is
        // skipped.
        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            webView.getView().setVerticalScrollbarThumbDrawable(drawable);
        }
    }

    /** Shows the error page over the web view for a page that could not be loaded. */
    public void showErrorPage(String url) {
        // The error view is made once and added after the web view, so it lies on top of it, and
        // later errors reuse it.
        if (errorView == null) {
            errorView = new TextView(context);
            errorView.setGravity(Gravity.CENTER);
            view.addView(errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // A null url leaves only the message line.
        errorView.setText("网页无法打开\n" + (url == null ? "" : url));
        errorView.setVisibility(View.VISIBLE);
        // Recolours the error text that may just have been created.
        refreshSkin();
    }

    /** The long-press menu showing for this page, or null. */
    public Dialog getMenuController() {
        return menuController;
    }

    public void setMenuController(Dialog menu) {
        menuController = menu;
    }

    public Point getLastTouchPoint() {
        // A copy is returned, so callers cannot move the stored point.
        return new Point(lastTouchPoint);
    }

    /** A picture of the page already in memory, or null. */
    public Bitmap getCachedImage(String url, boolean onlyCache) {
        // Looks only in BitmapLoader's cache by url and never starts a load.
        return BitmapLoader.getCached(url);
    }

    public boolean isInSelection() {
        return inSelection;
    }

    public void enterSelection(boolean selectAll) {
        inSelection = true;
    }

    /** The text of the page's focused edit field; the engine gives none, so null. */
    public CharSequence getEditText() {
        return null;
    }

    /** Pastes into the page's focused edit field; with no field (see getEditText) nothing changes. */
    public void pasteText(CharSequence text) {
    }

    public void destroy() {
        // The listener is cleared first, so callbacks fired while the engine shuts down reach no
        // one; the tab cannot be used after this.
        tabEventListener = null;
        if (webView != null) {
            webView.destroy();
        }
        view.removeAllViews();
    }

    // IX5WebViewClient

    @Override
    public boolean shouldOverrideUrlLoading(IX5WebViewBase view, String url) {
        // With no listener this returns false, and the engine loads the URL itself.
        return tabEventListener != null && tabEventListener.shouldOverrideUrl(view, url, this);
    }

    @Override
    public void onPageStarted(IX5WebViewBase view, String url, Bitmap favicon) {
        // A new load clears readiness and selection and marks loading before anything else sees
        // the start.
        pageReady = false;
        inSelection = false;
        stateInfo.state = PageStateInfo.STATE_LOADING;
        if (errorView != null) {
            // An error page from a previous load is hidden; onReceivedError shows it again if this
            // load fails too.
            errorView.setVisibility(View.GONE);
        }
        updateVisibility(url);
        if (tabEventListener != null) {
            tabEventListener.onPageStarted(view, url, favicon, this);
        }
    }

    @Override
    public void doUpdateVisitedHistory(IX5WebViewBase view, String url, boolean isReload) {
        // Only recorded here; onPageFinished reads it and decides which event to send.
        historyChanged = true;
        historyReload = isReload;
    }

    @Override
    public void onReceivedError(IX5WebViewBase view, int errorCode, String description, String failingUrl) {
        showErrorPage(failingUrl);
    }

    /** The history event is told after the page is ready, then the finish itself. */
    @Override
    public void onPageFinished(IX5WebViewBase view, String url) {
        pageReady = true;
        // The flags are copied and cleared before any listener call, so a navigation that a
        // listener starts begins with clean flags.
        boolean changed = historyChanged;
        boolean wasNavigating = navigating;
        historyChanged = false;
        navigating = false;
        // Only a load that changed history is recorded, and never the home page.
        if (changed && !HOME_URL.equals(url)) {
            HistoryModel.getInstance().add(url, view.getTitle());
        }
        IX5WebBackForwardList list = view.copyBackForwardList();
        IX5WebHistoryItem item = list == null ? null : list.getCurrentItem();
        // No history event is sent when the engine gives no back/forward list or current item, but
        // onPageFinished still follows.
        if (tabEventListener != null && changed && item != null) {
            // A reload reports onHistoryUpdated, goBack/goForward reports onHistoryNavigate, and
            // anything else, such as following a link, is a new entry reported with its index in
            // the list.
            if (historyReload) {
                tabEventListener.onHistoryUpdated(item, this);
            } else if (wasNavigating) {
                tabEventListener.onHistoryNavigate(item, this);
            } else {
                tabEventListener.onHistoryAdded(item, list.getCurrentIndex(), this);
            }
        }
        if (tabEventListener != null) {
            tabEventListener.onPageFinished(view, url, this);
        }
    }

    // IX5WebChromeClient

    @Override
    public void onProgressChanged(IX5WebViewBase view, int progress) {
        if (tabEventListener != null) {
            tabEventListener.onProgressChanged(view, progress, this);
        }
    }

    @Override
    public void onReceivedTitle(IX5WebViewBase view, String title) {
        // The title arrives after the load started, so the state moves from loading to title.
        stateInfo.state = PageStateInfo.STATE_TITLE;
        if (tabEventListener != null) {
            tabEventListener.onReceivedTitle(view, title, this);
        }
    }
}
