// Stand-in for the web engine's web view interface (com.tencent.smtt.export.external.interfaces.IX5WebViewBase):
// only the members this project calls.
package com.tencent.smtt.export.external.interfaces;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

import java.util.Map;

public interface IX5WebViewBase {
  View getView();
  IX5WebSettings getSettings();
  IX5WebViewExtension getX5WebViewExtension();
  void setWebViewClient(IX5WebViewClient client);
  void setWebChromeClient(IX5WebChromeClient client);
  void setDownloadListener(DownloadListener listener);
  void loadUrl(String url);
  void loadUrl(String url, Map<String, String> headers);
  void reload();
  String getUrl();
  String getTitle();
  boolean canGoBack();
  boolean canGoForward();
  void goBack();
  void goForward();
  IX5WebBackForwardList copyBackForwardList();
  HitTestResult getHitTestResult();
  void addJavascriptInterface(Object object, String name);
  void destroy();

  /** Day/night and page "solar" (dark page) flags of the page skin. */
  void setDayOrNight(boolean day);
  boolean getPageSolarEnableFlag();
  void setPageSolarEnableFlag(boolean enable);

  /** What a long press hit; the type values are those of android.webkit.WebView.HitTestResult. */
  class HitTestResult {
    public static final int UNKNOWN_TYPE = 0;
    public static final int IMAGE_TYPE = 5;
    public static final int SRC_ANCHOR_TYPE = 7;

    private final int type;
    private final Object data;
    private final String extra;
    private final Point point;
    private final boolean fromSinglePress;

    public HitTestResult(int type, Object data, String extra, Point point, boolean fromSinglePress) {
      this.type = type;
      this.data = data;
      this.extra = extra;
      this.point = point;
      this.fromSinglePress = fromSinglePress;
    }

    public int getType() {
      return type;
    }

    public Object getData() {
      return data;
    }

    public String getExtra() {
      return extra;
    }

    public Point getHitTestPoint() {
      return point;
    }

    public boolean isFromSinglePress() {
      return fromSinglePress;
    }

    public static class ImageData {
      public String mPicUrl;
      public Bitmap mBmp;
    }

    public static class ImageAnchorData {
      public String mAHref;
      public String mPicUrl;
      public Bitmap mBmp;
    }
  }
}
