// Stand-in for the web engine's adapter (com.tencent.smtt.webkit.adapter.X5WebViewAdapter): the IX5WebViewBase that
// WebCoreProxy.createSDKWebview hands out, around the stand-in com.tencent.smtt.webkit.WebView, with the mini-browser
// flags that MidPageWebViewWrapper reaches by name.
package com.tencent.smtt.webkit.adapter;

import android.content.Context;
import android.view.View;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.DownloadListener;
import com.tencent.smtt.export.external.interfaces.IX5WebBackForwardList;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;
import com.tencent.smtt.webkit.WebSettingsExtension;
import com.tencent.smtt.webkit.WebView;
import com.tencent.smtt.webkit.WebViewList;

import java.util.Map;

public class X5WebViewAdapter implements IX5WebViewBase, IX5WebViewExtension {
  private final WebView view;
  private final WebSettingsExtension settingsExtension = new WebSettingsExtension();
  private final Settings settings = new Settings();
  private boolean miniQB;
  private int sourcePosId = -1;

  public X5WebViewAdapter(Context context) {
    view = new WebView(context, this);
    WebViewList.add(this);
  }

  @Override
  public View getView() {
    return view;
  }

  @Override
  public IX5WebSettings getSettings() {
    return settings;
  }

  @Override
  public IX5WebViewExtension getX5WebViewExtension() {
    return this;
  }

  @Override
  public IX5WebSettingsExtension getSettingsExtension() {
    return settingsExtension;
  }

  @Override
  public void setWebViewClient(IX5WebViewClient client) {
    view.setClients(client, null);
  }

  @Override
  public void setWebChromeClient(IX5WebChromeClient client) {
    view.setClients(null, client);
  }

  @Override
  public void setDownloadListener(DownloadListener listener) {
    view.setX5DownloadListener(listener);
  }

  @Override
  public void loadUrl(String url) {
    view.loadUrl(url);
  }

  @Override
  public void loadUrl(String url, Map<String, String> headers) {
    view.loadUrl(url, headers);
  }

  @Override
  public void reload() {
    view.reload();
  }

  @Override
  public String getUrl() {
    return view.getUrl();
  }

  @Override
  public String getTitle() {
    return view.getTitle();
  }

  @Override
  public boolean canGoBack() {
    return view.canGoBack();
  }

  @Override
  public boolean canGoForward() {
    return view.canGoForward();
  }

  @Override
  public void goBack() {
    view.goBack();
  }

  public void goForward() {
    view.goForward();
  }

  @Override
  public IX5WebBackForwardList copyBackForwardList() {
    final int index = view.getHistoryIndex();
    final int size = view.getHistory().size();
    final WebView.Entry entry = index >= 0 ? view.getHistory().get(index) : null;
    final String title = entry == null ? null : entry.title;
    return new IX5WebBackForwardList() {
      @Override
      public int getCurrentIndex() {
        return index;
      }

      @Override
      public int getSize() {
        return size;
      }

      @Override
      public IX5WebHistoryItem getCurrentItem() {
        return entry == null ? null : new IX5WebHistoryItem() {
          @Override
          public String getUrl() {
            return entry.url;
          }

          @Override
          public String getTitle() {
            return title;
          }
        };
      }
    };
  }

  @Override
  public HitTestResult getHitTestResult() {
    return view.getX5HitTestResult();
  }

  @Override
  public void addJavascriptInterface(Object object, String name) {
    view.addJavascriptInterface(object, name);
  }

  @Override
  public void destroy() {
    view.destroy();
    WebViewList.remove(this);
  }

  @Override
  public void setDayOrNight(boolean day) {
    settingsExtension.setDayOrNight(day);
  }

  @Override
  public boolean getPageSolarEnableFlag() {
    return settingsExtension.getPageSolarEnableFlag();
  }

  @Override
  public void setPageSolarEnableFlag(boolean enable) {
    settingsExtension.setPageSolarEnableFlag(enable);
  }

  // Reached by name from MidPageWebViewWrapper.

  public int getCurrentHistoryItemIndex() {
    return view.getHistoryIndex();
  }

  public boolean isMiniQB() {
    return miniQB;
  }

  public void setIsMiniQB(boolean miniQB) {
    this.miniQB = miniQB;
  }

  public int getMiniQBSourcePosID() {
    return sourcePosId;
  }

  public void setMiniQBSourcePosID(int id) {
    sourcePosId = id;
  }

  /** The engine would pass the mini browser's state (opened, closed, ...) to the host page; no page here listens. */
  public void notifyMiniQbStatus(String status, String queryString) {
  }

  private class Settings implements IX5WebSettings {
    private TextSize textSize = TextSize.NORMAL;
    private boolean loadsImages = true;

    @Override
    public void setTextSize(TextSize size) {
      textSize = size;
      view.getSettings().setTextZoom(size.value);
    }

    @Override
    public TextSize getTextSize() {
      return textSize;
    }

    @Override
    public void setLoadsImagesAutomatically(boolean load) {
      loadsImages = load;
    }

    @Override
    public boolean getLoadsImagesAutomatically() {
      return loadsImages;
    }

    @Override
    public String getUserAgentString() {
      return view.getUserAgent();
    }
  }
}
