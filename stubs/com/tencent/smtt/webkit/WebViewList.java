// Stand-in for the web engine's list of live web views (com.tencent.smtt.webkit.WebViewList), reached by name from
// MidPageWebViewWrapper.
package com.tencent.smtt.webkit;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.webkit.adapter.X5WebViewAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WebViewList {
  private static final List<WeakReference<X5WebViewAdapter>> VIEWS = new ArrayList<>();

  public static synchronized void add(X5WebViewAdapter view) {
    VIEWS.add(new WeakReference<>(view));
  }

  public static synchronized void remove(X5WebViewAdapter view) {
    for (Iterator<WeakReference<X5WebViewAdapter>> it = VIEWS.iterator(); it.hasNext(); ) {
      X5WebViewAdapter v = it.next().get();
      if (v == null || v == view) it.remove();
    }
  }

  /** The host's own web views: those not made for the mini browser. */
  public static synchronized List<WeakReference<IX5WebViewBase>> getAllWebViewIgnoreMiniQB() {
    List<WeakReference<IX5WebViewBase>> list = new ArrayList<>();
    for (WeakReference<X5WebViewAdapter> ref : VIEWS) {
      X5WebViewAdapter v = ref.get();
      if (v != null && !v.isMiniQB()) list.add(new WeakReference<IX5WebViewBase>(v));
    }
    return list;
  }

  /** The host's most recent web view, or null. */
  public static synchronized IX5WebViewBase getCurrentMainWebviewJustForQQandWechat() {
    List<WeakReference<IX5WebViewBase>> list = getAllWebViewIgnoreMiniQB();
    return list.isEmpty() ? null : list.get(list.size() - 1).get();
  }
}
