// Stand-in for the web engine's page client (com.tencent.smtt.export.external.interfaces.IX5WebViewClient).
package com.tencent.smtt.export.external.interfaces;

import android.graphics.Bitmap;

public interface IX5WebViewClient {
  /** True when the app takes the URL; the view then does not load it. */
  default boolean shouldOverrideUrlLoading(IX5WebViewBase view, String url) {
    return false;
  }

  default void onPageStarted(IX5WebViewBase view, String url, Bitmap favicon) {
  }

  default void onPageFinished(IX5WebViewBase view, String url) {
  }

  default void onReceivedError(IX5WebViewBase view, int errorCode, String description,
      String failingUrl) {
  }

  /** A page entered the history (isReload false) or was shown again. */
  default void doUpdateVisitedHistory(IX5WebViewBase view, String url, boolean isReload) {
  }
}
