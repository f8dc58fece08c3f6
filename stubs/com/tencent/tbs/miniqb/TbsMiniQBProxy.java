// Stand-in for the web engine's mini-browser hook (com.tencent.tbs.miniqb.TbsMiniQBProxy), reached by name from
// MidPageWebViewWrapper.miniQBStart: the engine notes that the mini browser has started.
package com.tencent.tbs.miniqb;

public class TbsMiniQBProxy {
  private static volatile long startedAt;

  public static void miniQBStarted() {
    startedAt = System.currentTimeMillis();
  }

  public static long getStartedAt() {
    return startedAt;
  }
}
