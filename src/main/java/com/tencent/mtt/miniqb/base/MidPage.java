/*
 * Static entry points that hand each request to the MiniQbController singleton, MiniQbInfoUtils,
 * ShortcutUtils or WUPTaskProxy. The only state kept here is the lazily created instance and the
 * resource directory. init is the setup path: it records the directory, loads the resource package
 * found there, then initializes the controller's web view wrapper, Apn, AppContext and AppState,
 * in that order. The open methods return the controller's int result unchanged, while the close,
 * download and shortcut methods return nothing.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.tbscommonbasemodule.tencent.common.http.Apn;
import com.tencent.mtt.miniqb.basemodule.env.AppContext;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;
import com.tencent.mtt.miniqb.basemodule.intent.ShortcutUtils;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;
import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.Map;

public class MidPage {
  /**
   * Created lazily by getInstance or init; the object has no fields, so it serves only as the
   * value those two return.
   */
  private static MidPage instance = null;
  public static final String MINIQB_FILE_RES_APK = "miniqbres.apk";
  /**
   * Overwritten on every init call and handed on to the controller, so the directory from the
   * latest call is the one in use.
   */
  private static String resourceDir = null;

  public static boolean canOpenFile(Context context, String url) {
    return MiniQbController.getInstance().canOpenInFileReader(context, url);
  }

  public static void closeFileReader() {
    // Does nothing while the controller has no file reader dialog; otherwise closeFileReader runs
    // before notifyFileReaderClosed, so the notification follows the close.
    if (MiniQbController.getInstance().fileReaderDialog != null) {
      MiniQbController.getInstance().closeFileReader();
      MiniQbController.getInstance().notifyFileReaderClosed();
    }
  }

  public static void closeMiniQB() {
    MiniQbController.getInstance().hideMidPageFromNative();
  }

  public static void closeMiniQB(String targetPage) {
    MiniQbController.getInstance().hideMidPageWithSource(targetPage);
  }

  public static void createMiniQBShortCut(
      Context context, String url, String title, Bitmap bitmap) {
    // The url goes through toString, so a null url ends in a NullPointerException before any
    // shortcut work.
    ShortcutUtils.createShortcut(context, title, url.toString(), bitmap);
  }

  public static synchronized MidPage getInstance() {
    if (instance == null) {
      instance = new MidPage();
    }
    return instance;
  }

  public static String getMiniQBUA() {
    return MiniQbInfoUtils.getMiniQBUA();
  }

  public static String getMiniQBVC() {
    return MiniQbInfoUtils.getWholeMiniQbVersion();
  }

  public static void handleAdsUrl(
      Context context, Object request, String url, boolean needAddHead) {
    MiniQbController.getInstance().openMidPage(context, request, url, needAddHead);
  }

  public static void handleAdsUrl(
      Context context, Object request, String url,
      boolean needAddHead, String pageItemTitle, int adID) {
    MiniQbController.getInstance()
        .openMidPageWithSource(context, request, url, needAddHead, pageItemTitle, adID);
  }

  public static void handleWupCallback(
      Object request, Object response, byte[] data, boolean success) {
    WUPTaskProxy.handleWUPCallback(request, response, data, success);
  }

  public static MidPage init(Context context, DexClassLoader dexLoader, String resDir) {
    // Unlike getInstance this method is not synchronized.
    if (instance == null) {
      instance = new MidPage();
    }

    resourceDir = resDir;
    // The resource file is resolved as resDir/miniqbres.apk and loaded before the controller
    // receives the same directory.
    ResourceLoader.loadResourceApk(context, new File(resourceDir, MINIQB_FILE_RES_APK).getAbsolutePath());

    MiniQbController.getInstance().initWebViewWrapper(context, dexLoader, resourceDir);
    Apn.init(context);
    AppContext.initialize(context);
    AppState.getInstance().prepare();
    return instance;
  }

  public static boolean isMiniQBShortCutExist(Context context, String url, String title) {
    StringBuilder builder = new StringBuilder();
    builder.append("mttbrowser://miniqb/ch=icon?").append("url=").append(url);
    return ShortcutUtils.isShortcutExist(context, builder.toString());
  }

  public static void onDownloadStart(Context context, String url, String userAgent,
      byte[] postData, String mimetype, String contentDisposition, String referer,
      long contentLength, String quality, String originalUrl) {
    MiniQbController.getInstance().startByteDownload(context, url, userAgent, postData,
        mimetype, contentDisposition, referer, contentLength, quality, originalUrl);
  }

  public static void startDownloadFromWebPage(
      Context context, int dialog, String downloadUrl, String thirdPartyName, String fileName,
      Bundle bundle) {
    // The controller receives thirdPartyName before downloadUrl, the reverse of this method's own
    // parameter order.
    MiniQbController.getInstance().showUpgradeDialog(context, dialog, thirdPartyName,
                                                     downloadUrl, fileName, bundle);
  }

  public static int startMiniQB(
      Context context, String url, String sceneId, Map<String, String> args) {
    return MiniQbController.getInstance().openUrlWithParams(context, url, sceneId, args);
  }

  /**
   * Same path as the overload above, with the callback passed through to the controller as well.
   */
  public static int startMiniQB(Context context, String url, String sceneId,
      Map<String, String> args, ValueCallback<String> callback) {
    return MiniQbController.getInstance().openUrlWithParamsCallback(context, url, sceneId, args, callback);
  }

  /**
   * The startQBWeb overloads each call a different controller method: url only, url with a scene
   * id, or url with a scene id and ad id.
   */
  public static int startQBWeb(Context context, String url) {
    return MiniQbController.getInstance().openUrl(context, url);
  }

  public static int startQBWeb(Context context, String url, String sceneId) {
    return MiniQbController.getInstance().openUrlWithJsonArgs(context, url, sceneId);
  }

  public static int startQBWeb(Context context, String url, String sceneId, int adID) {
    return MiniQbController.getInstance().openUrlAtPosition(context, url, sceneId, adID);
  }

  public static int startQBWebWithNightFullscreenMode(Context context, String url, int nightMode) {
    return MiniQbController.getInstance().openUrlNightMode(context, url, nightMode);
  }

  public static void useQBWebLoadUrl(String url) {
    MiniQbController.getInstance().sendWebStatus(url);
  }
}
