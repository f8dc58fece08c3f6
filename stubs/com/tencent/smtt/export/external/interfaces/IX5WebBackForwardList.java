// Stand-in for the web engine's back/forward list (com.tencent.smtt.export.external.interfaces.IX5WebBackForwardList).
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebBackForwardList {
  int getCurrentIndex();
  int getSize();
  IX5WebHistoryItem getCurrentItem();
}
