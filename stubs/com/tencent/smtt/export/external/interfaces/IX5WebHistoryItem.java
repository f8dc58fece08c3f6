// Stand-in for the web engine's history entry (com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem).
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebHistoryItem {
  String getUrl();
  String getTitle();
}
