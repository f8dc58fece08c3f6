/*
 * Reaches classes of a separately loaded web core through a DexClassLoader held in a static field,
 * so each constructor call replaces the loader seen by every instance. Each public method names a
 * class by its fully qualified string and calls invokeStaticMethod or invokeMethod. Those helpers
 * load the class through that loader, look up a public method by name and parameter types, and
 * invoke it. Failures inside the helpers are logged and turned into null. The public methods map
 * null, a missing loader or a result of the wrong type to a fixed default: null, -1, false, true,
 * an empty string or an empty list.
 */
package com.tencent.mtt.miniqb.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mtt.miniqb.log.DebugLog;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;

import dalvik.system.DexClassLoader;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MidPageWebViewWrapper {
  /**
   * Static, so it is shared by every instance and set by each constructor call; most public
   * methods check it for null before calling into the web core.
   */
  private static DexClassLoader dexLoader = null;
  /**
   * Resolved through dexLoader on every call; if the loaded package lacks a class, the call fails
   * and the method returns its default.
   */
  private String webCoreProxyClassName      = "com.tencent.tbs.tbsshell.WebCoreProxy";
  private String miniQBProxyClassName       = "com.tencent.tbs.miniqb.TbsMiniQBProxy";
  private String x5WebViewAdapterClassName  = "com.tencent.smtt.webkit.adapter.X5WebViewAdapter";
  private String webSettingsExtensionClassName  = "com.tencent.smtt.webkit.WebSettingsExtension";

  private String tbsStatManagerClassName    = "com.tencent.tbs.common.stat.TBSStatManager";
  private String smttServiceFactoryClassName  = "com.tencent.tbs.x5core.SmttServiceFactory";
  private String clipboardAdapterClassName  = "com.tencent.smtt.webkit.adapter.ClipboardMangerAdapter";
  private String qbDownloadProxyClassName     = "com.tencent.tbs.common.download.qb.QBDownloadProxy";
  private String webViewListClassName       = "com.tencent.smtt.webkit.WebViewList";

  public MidPageWebViewWrapper(Context context, DexClassLoader loader) {
    // The context argument is not kept; only the loader is stored.
    dexLoader = loader;
  }

  @SuppressLint("NewApi")
  private Object invokeMethod(Object obj, String className, String methodName,
      Class<?>[] pargsType, Object... args) {
    Object result = null;

    try {
      Class<?> targetClass = dexLoader.loadClass(className);
      Method targetMethod = targetClass.getMethod(methodName, pargsType);
      targetMethod.setAccessible(true);
      result = targetMethod.invoke(obj, args);
    } catch (Throwable e) {
      DebugLog.log(getClass().getSimpleName() + "'" + className + "' invoke method '"
          + methodName + "' failed"  + e);
    }

    return result;
  }

  @SuppressLint("NewApi")
  private Object invokeStaticMethod(String className, String methodName, Class<?>[] pargsType,
      Object... args) {
    Object result = null;

    try {
      Class<?> targetClass = dexLoader.loadClass(className);
      Method targetMethod = targetClass.getMethod(methodName, pargsType);
      targetMethod.setAccessible(true);
      result = targetMethod.invoke(null, args);
    } catch (Throwable e) {
      DebugLog.log(getClass().getSimpleName() + "'" + className + "' invoke method '"
          + methodName + "' failed"  + e);
    }

    return result;
  }

  public void createCookieSyncManager(Context context) {
    if (null != dexLoader) {
      invokeStaticMethod(webCoreProxyClassName, "cookieSyncManager_createInstance",
          new Class<?>[] { Context.class }, context);
    }
  }

  public IX5WebViewBase creatWebView(Context context) {
    if (null != dexLoader) {
      Object ret = invokeStaticMethod(webCoreProxyClassName, "createSDKWebview",
            new Class<?>[] { Context.class }, context);
      // Anything that is not an IX5WebViewBase, including the null from a failed call, yields
      // null.
      if (null != ret && ret instanceof IX5WebViewBase) {
        return (IX5WebViewBase) ret;
      }
    }

    return null;
  }

  @SuppressLint("NewApi")
  public Object createQBDownloadProxy() {
    Object ret = null;
    if (null != dexLoader) {
      ret = invokeStaticMethod(qbDownloadProxyClassName, "getInstance", null);
    }
    return ret;
  }

  @SuppressLint("NewApi")
  public Object createQProxyStatusReporter(IX5WebViewBase webView) {
    Object ret = null;
    try {
      Class<?> targetClass = dexLoader.loadClass("com.tencent.smtt.net.QProxyStatusReporter");
      Class<?> qWebViewClass = dexLoader.loadClass("com.tencent.smtt.webkit.WebView");
      // The reporter is built through its constructor that takes the loaded WebView class; if
      // webView is not an instance of it, newInstance throws IllegalArgumentException, which is
      // caught and null returned.
      Constructor<?> constructor = targetClass.getConstructor(qWebViewClass);
      ret = constructor.newInstance(webView);
    } catch (ClassNotFoundException
        | NoSuchMethodException
        | InstantiationException
        | IllegalAccessException
        | IllegalArgumentException
        | InvocationTargetException e) {
     return ret;
    }

    return ret;
  }

  public Object createSmttService(byte type) {
    Object ret = null;

    if (null != dexLoader) {
      // The byte is boxed into a Byte for the varargs array, and Method.invoke unboxes it to match
      // byte.class.
      ret = invokeStaticMethod(smttServiceFactoryClassName, "getSmttService",
          new Class<?>[] { byte.class }, type);
    }

    return ret;
  }

  /*
   * 调用TBSStatManager的getInstance()方法，获取TBSStatManager实例
   */
  public Object createTbsStatManager() {
    if (null != dexLoader) {
      return invokeStaticMethod(tbsStatManagerClassName, "getInstance", null);
    }

    return null;
  }

  public IX5WebChromeClient createWebChromeClient() {
    if (null != dexLoader) {
      Object ret = invokeStaticMethod(webCoreProxyClassName, "createDefaultX5WebChromeClient",
          new Class<?>[] { });

      if (ret != null && ret instanceof IX5WebChromeClient) {
        return (IX5WebChromeClient) ret;
      }
    }

    return null;
  }

  public IX5WebViewClient createWebViewClient() {
    if (null != dexLoader) {
      Object ret = invokeStaticMethod(webCoreProxyClassName, "createDefaultX5WebViewClient",
          new Class<?>[] { });

      if (ret != null && ret instanceof IX5WebViewClient) {
        return (IX5WebViewClient) ret;
      }
    }

    return null;
  }

  public IX5WebViewClientExtension createWebViewClientExtension() {
    if (null != dexLoader) {
      Object ret = invokeStaticMethod(webCoreProxyClassName, "createDefaultX5WebChromeClientExtension",
          new Class<?>[] { });

      if (ret != null && ret instanceof IX5WebViewClientExtension) {
        return (IX5WebViewClientExtension) ret;
      }
    }

    return null;
  }

  /**
   * 返回WebViewList中IX5WebViewBase的缓存列表
   *
   * @return List<WeakReference<IX5WebViewBase>>
   */
  public List<WeakReference<IX5WebViewBase>> getAllWebViewIgnoreMiniQB() {
    List<WeakReference<IX5WebViewBase>> list = new ArrayList<>();
    if (null != dexLoader) {
      Object ret = invokeStaticMethod(webViewListClassName, "getAllWebViewIgnoreMiniQB",
          new Class<?>[] { });
      // When the loader is missing or the call gives null, the empty list made above is returned
      // instead of null, so callers can iterate without a check.
      if (null != ret) {
        list = (List<WeakReference<IX5WebViewBase>>) ret;
      }
    }

    return list;
  }

  /**
   * 获取HttpCache中的cache文件
   *
   * @return cache file stream
   */
  public InputStream getCacheFile(IX5WebViewBase wv, String url) {
    if (null != dexLoader && null != wv) {
      // getInputStream is looked up on the proxy class while wv is the receiver; if wv is not an
      // instance of that class, the helper catches the failure and null is returned.
      return (InputStream) invokeMethod(wv, webCoreProxyClassName, "getInputStream",
          new Class<?>[] { String.class }, url);
    }

    return null;
  }

  /**
   * 获取指定url的Cookie
   *
   * @param  url
   * @return String
   */
  public String getCookie(String url) {
    if (null != dexLoader) {
      Object ret = invokeStaticMethod(webCoreProxyClassName, "getCookie",
          new Class<?>[] { String.class }, url);
      return (null == ret) ? null : (String) ret;
    }

    return null;
  }

  /**
   * 获取List<HistoryItem>当前的索引位置
   *
   * @param wv
   * @return int
   */
  public int getCurrentHistoryItemIndex(IX5WebViewBase wv) {
    if (null != dexLoader && null != wv) {
      Object ret = invokeMethod(wv, x5WebViewAdapterClassName, "getCurrentHistoryItemIndex",
          new Class<?>[] { });
      if (null != ret && ret instanceof Integer) {
        return ((Integer) ret).intValue();
      }
    }

    // -1 stands for no index, whether the loader, the view or an Integer result is missing.
    return -1;
  }

  /**
   *
   *获取TX5WebView主窗口视图
   *
   * @return MiniQBWebView 主窗口
   */
  public WeakReference<IX5WebViewBase> getCurrentMainWebview() {
    try {
      if (null != dexLoader) {
        Object ret = invokeStaticMethod(webViewListClassName, "getCurrentMainWebviewJustForQQandWechat",
            new Class<?>[]{});
        if (null != ret) {
          // The view is wrapped in a new WeakReference, so holding the result does not keep it
          // alive. A result of another type throws ClassCastException here, which is caught below
          // and gives null.
          return new WeakReference<IX5WebViewBase>((IX5WebViewBase) ret);
        }
      }
      return null;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * 判断返回日间/夜间模式
   *
   * @param wv
   * @return true 日间模式 false 夜间模式
   */
  public boolean getDayOrNight(IX5WebViewBase wv) {
    // The extension is read before the loader check, which works because getSettingsExtension
    // returns null for a null view. Every failure falls through to true.
    IX5WebSettingsExtension webSettingsExtension = getSettingsExtension(wv);

    if (null != dexLoader && null != wv && null != webSettingsExtension) {
      Object ret = invokeMethod(webSettingsExtension, webSettingsExtensionClassName,
          "getDayOrNight", new Class<?>[] { });
      if (null != ret && ret instanceof Boolean) {
        return ((Boolean) ret).booleanValue();
      }
    }

    return true;
  }

  public DexClassLoader getDexLoader() {
    return dexLoader;
  }

  /**
   * 获取mtt.MiniQBWebView的sourcePosID属性
   *
   * @param wv
   * @return
   */
  public int getMiniQBSourcePosID(IX5WebViewBase wv) {
    if (null != dexLoader && null != wv) {
      Object ret = invokeMethod(wv, x5WebViewAdapterClassName, "getMiniQBSourcePosID",
          new Class<?>[] { });
      if (null != ret && ret instanceof Integer) {
        return ((Integer) ret).intValue();
      }
    }

    return -1;
  }

   public IX5WebSettingsExtension getSettingsExtension(IX5WebViewBase wv) {
     // Returns null when the view or its extension is null; otherwise getX5WebViewExtension is
     // called a second time to reach the settings.
     if (null == wv || null == wv.getX5WebViewExtension()) {
       return null;
     } else {
       return wv.getX5WebViewExtension().getSettingsExtension();
     }
   }

  /**
   * 获取粘贴板内容
   *
   * @param context
   * @return
   */
  public String getText(Context context) {
    // The empty string is returned only when no loader is set; a failed call gives null through
    // the cast instead.
    String ret = "";
    if (null != dexLoader) {
      ret = (String) invokeStaticMethod(clipboardAdapterClassName, "getText",
          new Class<?>[] {Context.class}, context);
    }
    return ret;
  }

  /**
   * 从系统剪切板获取内容
   *
   * @return 无返回参数
   */
  public void getTextFromSysClipBoard(Context context) {
    if (null != dexLoader) {
      String content = (String) invokeStaticMethod(clipboardAdapterClassName, "getTextFromSysClipBoard",
          new Class<?>[] {Context.class}, context);
    }
  }

  /**
   * 判断是否为MiniQb
   *
   * @param wv
   * @return boolean
   */
  public boolean isMiniQb(IX5WebViewBase wv) {
    if (null != dexLoader && null != wv) {
      Object ret = invokeMethod(wv, x5WebViewAdapterClassName, "isMiniQB", new Class<?>[] { });
      if (null != ret && ret instanceof Boolean) {
        return ((Boolean) ret).booleanValue();
      }
    }

    // Any failure, missing view or non-Boolean answer counts as false.
    return false;
  }

  public void miniQBStart() {
    if (null != dexLoader) {
      invokeStaticMethod(miniQBProxyClassName, "miniQBStarted", new Class<?>[] { });
    }
  }

  public void notifyTbsMiniQbStatus(WeakReference<IX5WebViewBase> wv,
      String status, String queryString) {
    try {
      // Three checks are made: the reference, the loader and the referent, because a collected
      // view leaves wv.get() null.
      if (null != dexLoader && null != wv && null != wv.get()) {
        invokeMethod(wv.get(), x5WebViewAdapterClassName, "notifyMiniQbStatus",
            new Class<?>[] { String.class, String.class },
            status, queryString);
      }
    } catch (Exception e) {
      return;
    }
  }

  /*
   * 设置CookieManager中的Cookie
   * @param url
   * @param setCookieMap，接收Cookie
   */
  public void setCookie(String url, Map<String, List<String>> setCookieMap) {
    if (null != dexLoader) {
      invokeStaticMethod(webCoreProxyClassName, "setCookie",
          new Class<?>[] { String.class, Map.class}, url, setCookieMap);
    }
  }

  /**
   * mtt.MiniQBWebView创建是MiniQb模式
   *
   * @param wv
   * @return void
   */
  public void setIsMiniQB(IX5WebViewBase wv) {
    if (null != dexLoader && null != wv) {
      // Always passes true.
      invokeMethod(wv, x5WebViewAdapterClassName, "setIsMiniQB",
          new Class<?>[] { boolean.class }, true);
    }
  }

  /**
   * 设置mtt.MiniQBWebView的sourcePosID属性
   *
   * @param wv
   * @param sourcePosId
   * @return void
   */
  public void setMiniQBSourcePosID(IX5WebViewBase wv, int sourcePosId) {
    if (null != dexLoader && null != wv) {
      invokeMethod(wv, x5WebViewAdapterClassName, "setMiniQBSourcePosID",
          new Class<?>[] { int.class }, sourcePosId);
    }
  }

  /**
   * 设置剪切板内容
   *
   * @param context
   * @param text
   * @return
   */
  public void setText(Context context, String text) {
    if (null != dexLoader) {
      invokeStaticMethod(clipboardAdapterClassName, "setText",
          new Class<?>[] { Context.class, String.class }, context, text);
    }
  }

  /**
   * 向系统剪切板中设置内容
   *
   * @param context
   * @return 无返回参数
   */
  public void setTextToSysClipBoard(Context context) {
    if (null != dexLoader) {
      invokeStaticMethod(clipboardAdapterClassName, "setTextToSysClipBoard",
          new Class<?>[] { Context.class }, context);
    }
  }

  /**
   *绘制将要显示网页快照
   * @param callback    绘制完毕后的回调函数
   */
  public void snapshotVisibleWithBitmap(IX5WebViewBase wv, Bitmap inBitmap,
      boolean flagAll, boolean flagNativeLine, boolean flagResize, float scale,
      float capacityLimit, Runnable callback) {
    try {
      if (null != dexLoader && null != wv) {
        // The parameter types are listed in the same order as the arguments; the booleans and
        // floats are boxed for the call and unboxed by Method.invoke to match the primitive types.
        invokeMethod(wv, x5WebViewAdapterClassName, "snapshotVisibleWithBitmap",
            new Class<?>[] { Bitmap.class, boolean.class, boolean.class, boolean.class,
                float.class, float.class, Runnable.class }, inBitmap, flagAll, flagNativeLine,
                flagResize, scale, capacityLimit, callback);
      }
    } catch (Exception e) {
      return;
    }
  }

  public void startSync() {
    // startSync, stopSync and sync each call a static proxy method with no arguments and discard
    // any result.
    if (null != dexLoader) {
      invokeStaticMethod(webCoreProxyClassName, "cookieSyncManager_startSync",
          new Class<?>[] { });
    }
  }

  public void stopSync() {
    if (null != dexLoader) {
      invokeStaticMethod(webCoreProxyClassName, "cookieSyncManager_stopSync",
          new Class<?>[] { });
    }
  }

  /**
   * 调用CookieSync的sync()方法同步Cookie
   */
  public void sync() {
    if (null != dexLoader) {
      invokeStaticMethod(webCoreProxyClassName, "cookieSyncManager_Sync",
          new Class<?>[] { });
    }
  }
}
