// Stand-in for the web engine's chrome client (com.tencent.smtt.export.external.interfaces.IX5WebChromeClient).
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {
  default void onProgressChanged(IX5WebViewBase view, int progress) {
  }

  default void onReceivedTitle(IX5WebViewBase view, String title) {
  }
}
