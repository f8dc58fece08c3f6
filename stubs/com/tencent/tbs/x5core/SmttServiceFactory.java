// Stand-in for the web engine's service factory (com.tencent.tbs.x5core.SmttServiceFactory), reached by name from
// MidPageWebViewWrapper.createSmttService.
package com.tencent.tbs.x5core;

public class SmttServiceFactory {
  /** One service for every type; the code asks for type 1. */
  public static Object getSmttService(byte type) {
    return SmttService.getInstance();
  }
}
