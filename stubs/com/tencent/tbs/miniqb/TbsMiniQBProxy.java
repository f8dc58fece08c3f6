// Stand-in for the web engine's mini-browser hook (com.tencent.tbs.miniqb.TbsMiniQBProxy), reached by name from
// MidPageWebViewWrapper.miniQBStart: the engine notes that the mini browser has started.
package com.tencent.tbs.miniqb;

public class TbsMiniQBProxy {
  /** The engine notes the start; the stand-in keeps nothing, as nothing here asks for it. */
  public static void miniQBStarted() {
  }
}
