/*
 * Defines the callbacks a tab reports its commands, focus, history changes and page-load progress
 * through. Every method carries the PageItem that raised it, so a single listener can tell many
 * tabs apart.
 */
package com.tencent.mtt.miniqb.base;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

/**
 * Receives the page events of a PageItem tab. WebTabManager implements it for all its tabs.
 */
public interface TabEventListener {
    /**
     * Gets a named command with its Bundle of arguments and may return a result object to the tab
     * that sent it.
     */
    Object onCommand(String command, Bundle bundle, PageItem pageItem);

    void onTabFocused(PageItem pageItem);

    /** A new page entered the tab's history at the given index. */
    void onHistoryAdded(IX5WebHistoryItem item, int index, PageItem pageItem);

    /** Back or forward reached an existing history entry. */
    void onHistoryNavigate(IX5WebHistoryItem item, PageItem pageItem);

    /** The current entry was loaded again. */
    void onHistoryUpdated(IX5WebHistoryItem item, PageItem pageItem);

    /**
     * progress is the web view's loading progress value for the page in that tab.
     */
    void onProgressChanged(IX5WebViewBase webView, int progress, PageItem pageItem);

    /**
     * favicon may be what the web view already knows for the URL when loading starts.
     */
    void onPageStarted(IX5WebViewBase webView, String url, Bitmap favicon, PageItem pageItem);

    void onReceivedTitle(IX5WebViewBase webView, String title, PageItem pageItem);

    /** True when the URL is taken by the app and the page must not load it. */
    boolean shouldOverrideUrl(IX5WebViewBase webView, String url, PageItem pageItem);

    void onPageFinished(IX5WebViewBase webView, String url, PageItem pageItem);
}
