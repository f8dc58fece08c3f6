// Stand-in for the base library's network state (com.tbscommonbasemodule.tencent.common.http.Apn): reads
// ConnectivityManager.
package com.tbscommonbasemodule.tencent.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Apn {
  public static final int APN_UNKNOWN = 0;
  public static final int APN_MOBILE = 1;
  public static final int APN_WIFI = 2;

  private static Context appContext;

  public static void init(Context context) {
    appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
  }

  private static NetworkInfo active() {
    if (appContext == null) return null;
    ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    return cm == null ? null : cm.getActiveNetworkInfo();
  }

  /** APN_WIFI, APN_MOBILE, or APN_UNKNOWN when not connected or of another kind. */
  public static int getApnType() {
    NetworkInfo info = active();
    if (info == null || !info.isConnected()) return APN_UNKNOWN;
    if (info.getType() == ConnectivityManager.TYPE_WIFI) return APN_WIFI;
    return info.getType() == ConnectivityManager.TYPE_MOBILE ? APN_MOBILE : APN_UNKNOWN;
  }

  public static boolean isNetworkConnected() {
    NetworkInfo info = active();
    return info != null && info.isConnected();
  }

  public static boolean isWifiMode() {
    return getApnType() == APN_WIFI;
  }

  public static boolean isMobileNetwork() {
    return getApnType() == APN_MOBILE;
  }
}
