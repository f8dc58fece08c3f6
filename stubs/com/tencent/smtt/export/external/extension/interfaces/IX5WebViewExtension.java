// Stand-in for the web engine's web view extension
// (com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension).
package com.tencent.smtt.export.external.extension.interfaces;

public interface IX5WebViewExtension {
  IX5WebSettingsExtension getSettingsExtension();
}
