package com.tencent.mtt.miniqb.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.miniqb.MiniQbHost;
import com.tencent.smtt.export.external.interfaces.DownloadListener;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import dalvik.system.DexClassLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Web pages in a tab: the engine's web view comes from MidPageWebViewWrapper.creatWebView. */
@RunWith(RobolectricTestRunner.class)
public class PageItemTest {
    private HttpServer server;
    private String base;
    private final List<String> events = new ArrayList<String>();
    private final List<String> downloads = new ArrayList<String>();
    private PageItem page;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        serve("/a.html", "text/html; charset=utf-8", "<html><head><title>第一页</title></head><body>a</body></html>");
        serve("/b.html", "text/html", "<html><head><title>Second &amp; last</title></head></html>");
        serve("/file.bin", "application/octet-stream", "0123456789");
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        Context context = RuntimeEnvironment.getApplication();
        DexClassLoader loader = new DexClassLoader("", context.getCacheDir().getPath(), null, getClass().getClassLoader());
        MiniQbController.getInstance().initWebViewWrapper(context, loader, null);

        page = new PageItem(context, null, 101, false);
        page.setTabEventListener(new Recorder());
        page.setDownloadListener(new DownloadRecorder());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void serve(String path, String type, String body) {
        MiniQbHost.serve(server, path, type, body);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out; events " + events, done.getAsBoolean());
    }

    private boolean finished(String url) {
        return events.contains("finished " + url);
    }

    @Test
    public void pagesLoadWithTitlesAndBackReturnsToTheFirst() throws Exception {
        assertNotNull(page.getWebView());
        page.loadUrl(base + "/a.html");
        await(() -> finished(base + "/a.html"));
        assertEquals("第一页", page.getTitle());
        assertEquals(base + "/a.html", page.getUrl());
        assertTrue(events.contains("title 第一页"));
        assertTrue(events.contains("added 0 " + base + "/a.html"));
        assertFalse(page.canGoBack());

        page.loadUrl(base + "/b.html");
        await(() -> finished(base + "/b.html"));
        assertEquals("Second & last", page.getTitle());
        assertTrue(page.canGoBack());

        events.clear();
        page.goBack();
        await(() -> finished(base + "/a.html"));
        assertEquals(base + "/a.html", page.getUrl());
        assertEquals("第一页", page.getTitle());
        assertTrue(events.contains("navigate " + base + "/a.html"));
        assertTrue(page.canGoForward());
        assertEquals(1, page.getStateInfo().state);
    }

    @Test
    public void aBinaryAnswerGoesToTheDownloadListener() throws Exception {
        page.loadUrl(base + "/a.html");
        await(() -> finished(base + "/a.html"));
        page.loadUrl(base + "/file.bin");
        await(() -> !downloads.isEmpty());
        assertEquals(base + "/file.bin application/octet-stream 10 referer " + base + "/a.html", downloads.get(0));
        // The page shown stays the current history entry.
        assertEquals(base + "/a.html", page.getUrl());
        assertFalse(page.canGoBack());
    }

    @Test
    public void anUnreachableAddressShowsTheErrorPage() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port + "/x.html";
        page.loadUrl(url);
        await(() -> finished(url));
        TextView error = null;
        ViewGroup frame = (ViewGroup) page.getView();
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof TextView) {
                error = (TextView) frame.getChildAt(i);
            }
        }
        assertNotNull(error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(error.getText().toString().contains(url));
        assertFalse(events.toString().contains("added"));
    }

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
            events.add("navigate " + item.getUrl());
        }

        @Override
        public void onHistoryUpdated(IX5WebHistoryItem item, PageItem pageItem) {
            events.add("updated " + item.getUrl());
        }

        @Override
        public void onProgressChanged(IX5WebViewBase webView, int progress, PageItem pageItem) {
        }

        @Override
        public void onPageStarted(IX5WebViewBase webView, String url, Bitmap favicon, PageItem pageItem) {
            events.add("started " + url);
        }

        @Override
        public void onReceivedTitle(IX5WebViewBase webView, String title, PageItem pageItem) {
            events.add("title " + title);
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
