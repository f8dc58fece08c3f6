// Stand-in for the web engine's entry class (com.tencent.tbs.tbsshell.WebCoreProxy), reached by name from
// MidPageWebViewWrapper: makes the web views and the default clients, and keeps the engine's cookies.
package com.tencent.tbs.tbsshell;

import android.content.Context;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;
import com.tencent.smtt.webkit.adapter.X5WebViewAdapter;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class WebCoreProxy {
  private static final CookieManager COOKIES = new CookieManager();

  public static IX5WebViewBase createSDKWebview(Context context) {
    return new X5WebViewAdapter(context);
  }

  public static IX5WebChromeClient createDefaultX5WebChromeClient() {
    return new IX5WebChromeClient() {
    };
  }

  public static IX5WebViewClient createDefaultX5WebViewClient() {
    return new IX5WebViewClient() {
    };
  }

  /** The "name=value; ..." Cookie header for the URL, or null. */
  public static String getCookie(String url) {
    try {
      List<String> list = COOKIES.get(URI.create(url), Collections.<String, List<String>>emptyMap())
          .get("Cookie");
      return list == null || list.isEmpty() ? null : String.join("; ", list);
    } catch (IOException | IllegalArgumentException e) {
      return null;
    }
  }

  /** Stores the Set-Cookie headers of a response from the URL. */
  public static void setCookie(String url, Map<String, List<String>> setCookieMap) {
    try {
      COOKIES.put(URI.create(url), setCookieMap);
    } catch (IOException | IllegalArgumentException e) {
      // A malformed URL or header stores nothing.
    }
  }
}
