// Stand-in for the web engine's own web view (com.tencent.smtt.webkit.WebView). The engine is a renderer and is
// not rebuilt: this view fetches each page over HTTP itself, reads its <title>, keeps the back/forward history
// and reports start/progress/title/finish to the clients, a redirect to shouldOverrideUrlLoading, a non-HTML
// answer to the DownloadListener and a failed fetch as an error. It draws no HTML: so a long press can't know what lies under the finger, and its hit
// test answers with the page's first link (<a href>), else its first picture (<img src>), else nothing.
package com.tencent.smtt.webkit;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.MotionEvent;

import com.tencent.smtt.export.external.interfaces.DownloadListener;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;
import com.tencent.tbs.tbsshell.WebCoreProxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebView extends android.webkit.WebView {
  public static final int ERROR_CONNECT = -6;
  public static final int ERROR_UNSUPPORTED_SCHEME = -10;

  private static final ExecutorService NET = Executors.newCachedThreadPool();
  private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>",
      Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  private static final Pattern CHARSET = Pattern.compile("charset=\"?([\\w-]+)", Pattern.CASE_INSENSITIVE);
  private static final Pattern LINK = Pattern.compile("<a\\s[^>]*?href\\s*=\\s*[\"']?([^\"'\\s>]+)",
      Pattern.CASE_INSENSITIVE);
  private static final Pattern IMAGE = Pattern.compile("<img\\s[^>]*?src\\s*=\\s*[\"']?([^\"'\\s>]+)",
      Pattern.CASE_INSENSITIVE);
  private static final int MAX_PAGE = 2 << 20;

  /** One history entry. */
  public static class Entry {
    public final String url;
    public String title;
    String link;
    String image;

    Entry(String url, String title) {
      this.url = url;
      this.title = title;
    }
  }

  private final IX5WebViewBase owner;
  private final Handler main = new Handler(Looper.getMainLooper());
  private final List<Entry> history = new ArrayList<>();
  private int index = -1;
  private int generation;
  private String url;
  private int progress = 100;
  private final String userAgent = "Mozilla/5.0 (Linux; Android) MiniQB";
  private IX5WebViewClient client;
  private IX5WebChromeClient chrome;
  private DownloadListener downloadListener;
  private final Point touch = new Point();
  private OnLongClickListener longClick;

  public WebView(Context context, IX5WebViewBase owner) {
    super(context);
    this.owner = owner;
  }

  public void setClients(IX5WebViewClient client, IX5WebChromeClient chrome) {
    if (client != null) this.client = client;
    if (chrome != null) this.chrome = chrome;
  }

  public void setX5DownloadListener(DownloadListener l) {
    downloadListener = l;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) touch.set((int) event.getX(), (int) event.getY());
    return super.onTouchEvent(event);
  }

  // Robolectric's android WebView answers a long press itself (false); the engine hands it to the view's listener.
  @Override
  public void setOnLongClickListener(OnLongClickListener l) {
    longClick = l;
    super.setOnLongClickListener(l);
  }

  @Override
  public boolean performLongClick() {
    return longClick != null ? longClick.onLongClick(this) : super.performLongClick();
  }

  /** What the last touch hit (see the note at the top): a link (7), else a picture (5), else nothing (0). */
  public IX5WebViewBase.HitTestResult getX5HitTestResult() {
    Entry e = index >= 0 ? history.get(index) : null;
    if (e != null && e.link != null) {
      return new IX5WebViewBase.HitTestResult(IX5WebViewBase.HitTestResult.SRC_ANCHOR_TYPE, null, e.link,
          new Point(touch), false);
    }
    if (e != null && e.image != null) {
      IX5WebViewBase.HitTestResult.ImageData data = new IX5WebViewBase.HitTestResult.ImageData();
      data.mPicUrl = e.image;
      return new IX5WebViewBase.HitTestResult(IX5WebViewBase.HitTestResult.IMAGE_TYPE, data, e.image,
          new Point(touch), false);
    }
    return new IX5WebViewBase.HitTestResult(IX5WebViewBase.HitTestResult.UNKNOWN_TYPE, null, null,
        new Point(touch), false);
  }

  public List<Entry> getHistory() {
    return Collections.unmodifiableList(history);
  }

  public int getHistoryIndex() {
    return index;
  }

  /** The user agent this view fetches pages with. */
  public String getUserAgent() {
    return userAgent;
  }

  @Override
  public void loadUrl(String url) {
    loadUrl(url, Collections.<String, String>emptyMap());
  }

  @Override
  public void loadUrl(String url, Map<String, String> headers) {
    navigate(url, headers == null ? Collections.<String, String>emptyMap() : headers, -1);
  }

  @Override
  public void reload() {
    if (index >= 0) navigate(history.get(index).url, Collections.<String, String>emptyMap(), index);
  }

  @Override
  public boolean canGoBack() {
    return index > 0;
  }

  @Override
  public boolean canGoForward() {
    return index < history.size() - 1;
  }

  @Override
  public void goBack() {
    if (canGoBack()) navigate(history.get(index - 1).url, Collections.<String, String>emptyMap(), index - 1);
  }

  @Override
  public void goForward() {
    if (canGoForward()) navigate(history.get(index + 1).url, Collections.<String, String>emptyMap(), index + 1);
  }

  @Override
  public void stopLoading() {
    generation++;
    progress = 100;
  }

  @Override
  public String getUrl() {
    return url;
  }

  @Override
  public String getTitle() {
    return index >= 0 ? history.get(index).title : null;
  }

  @Override
  public int getProgress() {
    return progress;
  }

  @Override
  public void destroy() {
    stopLoading();
    client = null;
    chrome = null;
    downloadListener = null;
  }

  /** historyIndex >= 0 shows that entry again; -1 makes a new entry. */
  private void navigate(final String target, final Map<String, String> headers, final int historyIndex) {
    if (Looper.myLooper() != main.getLooper()) {
      // Called from another thread (a page script's): the engine calls its clients on the main thread.
      main.post(new Runnable() {
        @Override
        public void run() {
          navigate(target, headers, historyIndex);
        }
      });
      return;
    }
    final int gen = ++generation;
    String scheme = target == null ? "" : target.replaceFirst(":.*", "").toLowerCase();
    if (!scheme.equals("http") && !scheme.equals("https")) {
      if (scheme.equals("about") || scheme.equals("miniqb")) {
        // An internal blank page: it has no content to fetch and completes at once.
        started(target);
        finished(gen, target, "", historyIndex, null, null);
      } else if (!scheme.equals("javascript")) {
        // loadUrl is not a page navigation: shouldOverrideUrlLoading is not asked (a redirect is). A script URL
        // runs in the page shown (this view runs no script).
        started(target);
        failed(gen, ERROR_UNSUPPORTED_SCHEME, "unsupported scheme", target);
      }
      return;
    }
    started(target);
    NET.execute(new Runnable() {
      @Override
      public void run() {
        fetch(gen, target, headers, historyIndex);
      }
    });
  }

  private void started(String target) {
    url = target;
    progress = 10;
    if (client != null) client.onPageStarted(owner, target, null);
    if (chrome != null) chrome.onProgressChanged(owner, progress);
  }

  private void fetch(final int gen, String target, Map<String, String> headers, int historyIndex) {
    HttpURLConnection conn = null;
    try {
      conn = (HttpURLConnection) new URL(target).openConnection();
      conn.setConnectTimeout(10000);
      conn.setReadTimeout(15000);
      conn.setRequestProperty("User-Agent", userAgent);
      String cookie = WebCoreProxy.getCookie(target);
      if (cookie != null && !cookie.isEmpty()) conn.setRequestProperty("Cookie", cookie);
      for (Map.Entry<String, String> h : headers.entrySet()) {
        conn.setRequestProperty(h.getKey(), h.getValue());
      }
      conn.setInstanceFollowRedirects(false);
      String location = conn.getResponseCode() / 100 == 3 ? conn.getHeaderField("Location") : null;
      if (location != null) {
        redirect(gen, URI.create(target).resolve(location).toString(), headers, historyIndex);
        return;
      }
      WebCoreProxy.setCookie(target, conn.getHeaderFields());
      String type = conn.getContentType() == null ? "" : conn.getContentType();
      String disposition = conn.getHeaderField("Content-Disposition");
      boolean attachment = disposition != null && disposition.toLowerCase().startsWith("attachment");
      if (attachment || !(type.isEmpty() || type.startsWith("text/html") || type.startsWith("text/plain")
          || type.startsWith("application/xhtml"))) {
        download(gen, target, type.replaceFirst(";.*", "").trim(), disposition, conn.getContentLengthLong());
        return;
      }
      String html = read(conn, type);
      Matcher m = TITLE.matcher(html);
      String title = m.find() ? Html.fromHtml(m.group(1).trim(), 0).toString() : target;
      finishedOnMain(gen, target, title, historyIndex, first(LINK, html, target), first(IMAGE, html, target));
    } catch (IOException | RuntimeException e) {
      failed(gen, ERROR_CONNECT, String.valueOf(e.getMessage()), target);
    } finally {
      if (conn != null) conn.disconnect();
    }
  }

  /**
   * A redirect is a navigation the page asks for: the client may take it, else it is loaded in its place. A taken
   * one is cancelled: the page and address shown before stay, and the load ends.
   */
  private void redirect(final int gen, final String target, final Map<String, String> headers,
      final int historyIndex) {
    main.post(new Runnable() {
      @Override
      public void run() {
        if (gen != generation) return;
        if (client == null || !client.shouldOverrideUrlLoading(owner, target)) {
          navigate(target, headers, historyIndex);
        } else if (gen == generation) { // unless the client started a load of its own
          url = index >= 0 ? history.get(index).url : null;
          progress = 100;
          if (chrome != null) chrome.onProgressChanged(owner, progress);
          if (client != null) client.onPageFinished(owner, url);
        }
      }
    });
  }

  /** The first match of the pattern in the page, as an absolute URL, or null. */
  private static String first(Pattern p, String html, String base) {
    Matcher m = p.matcher(html);
    try {
      return m.find() ? new URL(new URL(base), m.group(1).replace("&amp;", "&")).toString() : null;
    } catch (IOException e) {
      return null;
    }
  }

  private static String read(HttpURLConnection conn, String type) throws IOException {
    Matcher cs = CHARSET.matcher(type);
    Charset charset = Charset.forName(cs.find() ? cs.group(1) : "UTF-8");
    try (InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
      if (in == null) return "";
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) > 0 && out.size() < MAX_PAGE; ) {
        out.write(buf, 0, n);
      }
      return new String(out.toByteArray(), charset);
    }
  }

  private void download(final int gen, final String target, final String mime, final String disposition,
      final long length) {
    String ip = null;
    try {
      ip = InetAddress.getByName(new URL(target).getHost()).getHostAddress();
    } catch (IOException e) {
      // The address is informative only.
    }
    final String webIp = ip;
    main.post(new Runnable() {
      @Override
      public void run() {
        if (gen != generation) return;
        // The page that was shown stays; a download does not enter the history.
        url = index >= 0 ? history.get(index).url : null;
        progress = 100;
        if (downloadListener != null) {
          downloadListener.onDownloadStart(target, userAgent, null, mime, disposition, webIp, length,
              getTitle(), url);
        }
      }
    });
  }

  private void finishedOnMain(final int gen, final String target, final String title, final int historyIndex,
      final String link, final String image) {
    main.post(new Runnable() {
      @Override
      public void run() {
        finished(gen, target, title, historyIndex, link, image);
      }
    });
  }

  private void finished(int gen, String target, String title, int historyIndex, String link, String image) {
    if (gen != generation) return;
    boolean reload = historyIndex >= 0 && historyIndex == index;
    if (historyIndex >= 0) {
      index = historyIndex;
      history.get(index).title = title;
    } else {
      while (history.size() > index + 1) history.remove(history.size() - 1);
      history.add(new Entry(target, title));
      index = history.size() - 1;
    }
    history.get(index).link = link;
    history.get(index).image = image;
    url = target;
    progress = 100;
    if (client != null) client.doUpdateVisitedHistory(owner, target, reload);
    if (chrome != null) chrome.onReceivedTitle(owner, title);
    if (chrome != null) chrome.onProgressChanged(owner, progress);
    if (client != null) client.onPageFinished(owner, target);
  }

  private void failed(final int gen, final int code, final String description, final String target) {
    main.post(new Runnable() {
      @Override
      public void run() {
        if (gen != generation) return;
        progress = 100;
        if (client != null) client.onReceivedError(owner, code, description, target);
        if (client != null) client.onPageFinished(owner, target);
      }
    });
  }
}
