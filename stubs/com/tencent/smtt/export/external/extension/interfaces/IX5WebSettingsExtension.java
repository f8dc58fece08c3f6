// Stand-in for the web engine's settings extension
// (com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension).
package com.tencent.smtt.export.external.extension.interfaces;

public interface IX5WebSettingsExtension {
  boolean getPageSolarEnableFlag();
  void setPageSolarEnableFlag(boolean enable);
  void setDayOrNight(boolean day);
  boolean getDayOrNight();
}
