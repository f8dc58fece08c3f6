/*
 * Implements IMiniQBManager as a singleton. Its initMiniQB repeats the setup sequence of
 * MidPage.init and then installs an app-info provider in JarParamsHelper. That provider answers
 * user agent requests from MiniQbInfoUtils and resolves every other key by reflection against host
 * classes, returning null when those classes are absent. Opening and closing are passed straight
 * to the MiniQbController singleton.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.webkit.ValueCallback;

import com.tbscommonbasemodule.tencent.params.JarParamsHelper;
import com.tbscommonbasemodule.tencent.common.http.Apn;
import com.tbscommonbasemodule.tencent.common.utils.ReflectionUtils;
import com.tencent.mtt.miniqb.log.DebugLog;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;
import com.tencent.mtt.miniqb.basemodule.env.AppContext;
import com.tencent.mtt.miniqb.export.IMiniQBManager;
import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.Map;

public class MidPageManager implements IMiniQBManager {
  private static MidPageManager instance = null;
  public static final String MINIQB_FILE_RES_APK = "miniqbres.apk";
  private static String resourceDir = null;

  public static synchronized MidPageManager getInstance() {
    if (null == instance) {
      instance = new MidPageManager();
    }
    return instance;
  }

  /**
   * Closes the mid page as MidPage.closeMiniQB() does.
   * Always returns 0 and never invokes the callback.
   */
  @Override
  public int closeMiniQB(final ValueCallback<String> callback) {
    MiniQbController.getInstance().hideMidPageFromNative();
    // 是否需要采用onReceiveValue报告浏览信息？
    return 0;
  }

  @Override
  public void initMiniQB(Context context, DexClassLoader loader, String resDir) {
    // The event is logged before any setup, so it is recorded even if a later step throws.
    DebugLog.logEvent(20000, null);
    if (null == instance) {
      instance = new MidPageManager();
    }

    resourceDir = resDir;
    ResourceLoader.loadResourceApk(context, new File(resourceDir, MINIQB_FILE_RES_APK).getAbsolutePath());

    MiniQbController.getInstance().initWebViewWrapper(context, loader, resourceDir);
    Apn.init(context);
    AppContext.initialize(context);
    AppState.getInstance().prepare();

    // Registered last, after the controller and environment have been set up.
    JarParamsHelper.setIJarParams(new JarParamsHelper.IJarParams() {
      @Override
      public String getAppInfo(JarParamsHelper.AppInfoKey key) {
        String result = null;
        if (key == JarParamsHelper.AppInfoKey.APP_INFO_USER_AGENT) {
          result = MiniQbInfoUtils.getMiniQBUA();
        } else {
          // The host's constant of the same name as the key.
          String id   = key.name();
          try {
            // AppInfoID extends Enum
            Class<?> enumClass = Class.forName("com.tencent.mtt.AppInfoHolder.AppInfoID");

            /**
             * public static Enum valueOf(Class enumType, String name)
             */
            Object appInfoId = ReflectionUtils.invokeStatic(enumClass,
                                   "valueOf",
                                   new Class<?>[]{Class.class, String.class},
                                   new Object[]{enumClass, id});

            Class<?> appInfoHolderClass = Class.forName("com.tencent.mtt.AppInfoHolder");
            result = (String)ReflectionUtils.invokeStatic(appInfoHolderClass,
                                 "getAppInfoById",
                                 new Class<?>[] {enumClass},
                                 new Object[] {appInfoId});
          } catch (ClassNotFoundException e) {
            // it seems no QB's AppInfoHolder classes found.
          }
        }
        return result;
      }
    });
  }

  @Override
  public int openMiniQB(Context context, String url, String sourceLabel,
                        Map<String, String> parameter, ValueCallback<String> callback) {
    // Passes the arguments through unchanged, with sourceLabel taking the place of the
    // controller's scene id.
    return MiniQbController.getInstance().openUrlWithParamsCallback(context, url, sourceLabel, parameter, callback);
  }
}
