// Stand-in for the web engine's service object (the one SmttServiceFactory.getSmttService hands out), called by
// name from SmttServiceProxy: preferences and domain lists from the stand-in's settings file smtt.properties, a
// per-install GUID, and WUP requests posted to the WUP replacement server, whose reply goes back through
// MidPage.handleWupCallback.
package com.tencent.tbs.x5core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.tbscommonbasemodule.wup.server.WUPServer;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SmttService {
  static final String SETTINGS = "smtt.properties";
  private static SmttService instance;

  private final Properties settings = new Properties();
  private final ExecutorService wup = Executors.newSingleThreadExecutor();
  private final Handler main = new Handler(Looper.getMainLooper());
  private Context context;

  public static synchronized SmttService getInstance() {
    if (instance == null) {
      instance = new SmttService();
    }
    return instance;
  }

  private SmttService() {
    try (InputStream in = SmttService.class.getResourceAsStream(SETTINGS)) {
      if (in != null) settings.load(in);
    } catch (IOException e) {
      // No settings: every preference takes its default.
    }
  }

  public void setContext(Context context) {
    this.context = context;
  }

  /** A system property miniqb.pref.KEY comes before the settings file's pref.KEY. */
  public String getPreference(String key) {
    return System.getProperty("miniqb.pref." + key, settings.getProperty("pref." + key, ""));
  }

  public int getPreferenceInt(String key, int defValue) {
    try {
      return Integer.parseInt(getPreference(key).trim());
    } catch (NumberFormatException e) {
      return defValue;
    }
  }

  public boolean isDebugMiniQBEnv() {
    return Boolean.parseBoolean(settings.getProperty("debugEnv"));
  }

  public ArrayList<String> getDomainList(int type) {
    ArrayList<String> list = new ArrayList<>();
    for (String s : settings.getProperty("domains." + type, "").split(",")) {
      if (!s.trim().isEmpty()) list.add(s.trim());
    }
    return list;
  }

  /** A random 16-byte id made on first use and kept in the app's preferences. */
  public synchronized byte[] getByteGuid() {
    if (context == null) return null;
    SharedPreferences sp = context.getSharedPreferences("smtt_service", Context.MODE_PRIVATE);
    String guid = sp.getString("guid", null);
    if (guid == null) {
      byte[] b = new byte[16];
      new SecureRandom().nextBytes(b);
      guid = Base64.encodeToString(b, Base64.NO_WRAP);
      sp.edit().putString("guid", guid).apply();
    }
    return Base64.decode(guid, Base64.NO_WRAP);
  }

  /**
   * Posts the request bytes to the WUP server on a worker thread and hands the reply (or the failure) to the
   * app's WUP callback on the main thread, with the provider and protocol objects given here.
   */
  public void sendWUPRequest(final Object provider, final Object protocol, final byte[] data, Bundle badges) {
    wup.execute(new Runnable() {
      @Override
      public void run() {
        final byte[] body = WUPServer.post(data);
        main.post(new Runnable() {
          @Override
          public void run() {
            callBack(provider, protocol, body, body != null);
          }
        });
      }
    });
  }

  private static void callBack(Object provider, Object protocol, byte[] body, boolean success) {
    try {
      Class.forName("com.tencent.mtt.miniqb.base.MidPage").getMethod("handleWupCallback", Object.class, Object.class,
          byte[].class, boolean.class).invoke(null, provider, protocol, body, success);
    } catch (ReflectiveOperationException e) {
      // No app to call back: the reply is dropped.
    }
  }
}
