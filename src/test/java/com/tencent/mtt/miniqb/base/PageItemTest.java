/*
 * Exercises PageItem against a loopback HttpServer that serves one HTML page and one octet-stream
 * body. setUp builds a PageItem on the engine from MiniQbHost.initEngine and attaches two
 * recorders, which append text entries to the events and downloads lists. Each test starts a load
 * and then polls those lists with MiniQbHost.waitFor until the expected entry appears. Every
 * assertion therefore runs only after the page's listeners have reported. Each test gets a new
 * server port and empty lists, and tearDown stops the server.
 */
package com.tencent.mtt.miniqb.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.miniqb.MiniQbHost;
import com.tencent.smtt.export.external.interfaces.DownloadListener;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** Web pages in a tab: the engine's web view comes from MidPageWebViewWrapper.creatWebView. */
@RunWith(RobolectricTestRunner.class)
public class PageItemTest {
    private HttpServer server;
    private String base;
    /**
     * Holds entries of the form "finished <url>" and "added <index> <url>", appended by Recorder;
     * tests search them by exact text, so this format and finished() must stay in step.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * Holds one entry per nine-argument onDownloadStart, formatted as "url mimetype length referer
     * r"; the first test compares downloads.get(0) against that exact string.
     */
    private final List<String> downloads = new ArrayList<String>();
    private PageItem page;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free loopback port; base is built from the bound port once
        // the server has started.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        MiniQbHost.serve(server, "/a.html", "text/html; charset=utf-8", "<html><head><title>第一页</title></head><body>a</body></html>");
        // The body is ten bytes, so the content length recorded for it is 10.
        MiniQbHost.serve(server, "/file.bin", "application/octet-stream", "0123456789");
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        // The listeners are attached right after construction and before any load, so no callback
        // from the first loadUrl is missed.
        page = new PageItem(MiniQbHost.initEngine(), null, 101, false);
        page.setTabEventListener(new Recorder());
        page.setDownloadListener(new DownloadRecorder());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * True once onPageFinished has reported exactly this URL; it is the condition the tests pass
     * to waitFor.
     */
    private boolean finished(String url) {
        return events.contains("finished " + url);
    }

    @Test
    public void aBinaryAnswerGoesToTheDownloadListener() throws Exception {
        // The HTML page must finish first so that it is the current entry and the referer of the
        // later download.
        page.loadUrl(base + "/a.html");
        MiniQbHost.waitFor(() -> finished(base + "/a.html"));
        page.loadUrl(base + "/file.bin");
        // The binary answer produces no page finish here, so the wait is on the download list
        // instead.
        MiniQbHost.waitFor(() -> !downloads.isEmpty());
        // Traced through DownloadRecorder: the URL, the served content type, the 10-byte length,
        // then the HTML page as referer.
        assertEquals(base + "/file.bin application/octet-stream 10 referer " + base + "/a.html", downloads.get(0));
        // The page shown stays the current history entry.
        assertEquals(base + "/a.html", page.getUrl());
        // The download added no history entry, so there is still nothing to go back to.
        assertFalse(page.canGoBack());
    }

    @Test
    public void anUnreachableAddressShowsTheErrorPage() throws Exception {
        int port;
        // Binding port 0 gets a free loopback port, and closing the socket at the end of the try
        // leaves that port with no listener, so the load cannot connect.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port + "/x.html";
        page.loadUrl(url);
        // The failed load still reports onPageFinished for its URL, and the wait relies on that.
        MiniQbHost.waitFor(() -> finished(url));
        TextView error = null;
        ViewGroup frame = (ViewGroup) page.getView();
        // The loop keeps the last TextView child of the page's frame and leaves error null if
        // there is none, which assertNotNull then catches.
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof TextView) {
                error = (TextView) frame.getChildAt(i);
            }
        }
        assertNotNull(error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(error.getText().toString().contains(url));
        // No onHistoryAdded fired, so the unreachable address never became a history entry.
        assertFalse(events.toString().contains("added"));
    }

    /**
     * Only onHistoryAdded and onPageFinished record anything; shouldOverrideUrl returns false, so
     * every load is left to the engine.
     */
    private class Recorder implements TabEventListener {
        @Override
        public Object onCommand(String command, Bundle bundle, PageItem pageItem) {
            return null;
        }

        @Override
        public void onTabFocused(PageItem pageItem) {
        }

        @Override
        public void onHistoryAdded(IX5WebHistoryItem item, int index, PageItem pageItem) {
            events.add("added " + index + " " + item.getUrl());
        }

        @Override
        public void onHistoryNavigate(IX5WebHistoryItem item, PageItem pageItem) {
        }

        @Override
        public void onHistoryUpdated(IX5WebHistoryItem item, PageItem pageItem) {
        }

        @Override
        public void onProgressChanged(IX5WebViewBase webView, int progress, PageItem pageItem) {
        }

        @Override
        public void onPageStarted(IX5WebViewBase webView, String url, Bitmap favicon, PageItem pageItem) {
        }

        @Override
        public void onReceivedTitle(IX5WebViewBase webView, String title, PageItem pageItem) {
        }

        @Override
        public boolean shouldOverrideUrl(IX5WebViewBase webView, String url, PageItem pageItem) {
            return false;
        }

        @Override
        public void onPageFinished(IX5WebViewBase webView, String url, PageItem pageItem) {
            events.add("finished " + url);
        }
    }

    /**
     * Only the nine-argument onDownloadStart records; a download reported through the
     * five-argument form or onDownloadVideo would leave the list empty.
     */
    private class DownloadRecorder implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, byte[] postData, String mimetype,
                String contentDisposition, String webIp, long contentLength, String title, String referer) {
            downloads.add(url + " " + mimetype + " " + contentLength + " referer " + referer);
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String mimetype, String contentDisposition,
                long contentLength) {
        }

        @Override
        public void onDownloadVideo(String url, long contentLength, int downloadIndex) {
        }
    }
}
