// Stand-in for the web engine's settings extension (com.tencent.smtt.webkit.WebSettingsExtension): the page's day or
// night skin and its "solar" (dark page) flag; getDayOrNight is reached by name from MidPageWebViewWrapper.
package com.tencent.smtt.webkit;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;

public class WebSettingsExtension implements IX5WebSettingsExtension {
  private boolean day = true;
  private boolean solar;

  @Override
  public boolean getPageSolarEnableFlag() {
    return solar;
  }

  @Override
  public void setPageSolarEnableFlag(boolean enable) {
    solar = enable;
  }

  @Override
  public void setDayOrNight(boolean day) {
    this.day = day;
  }

  @Override
  public boolean getDayOrNight() {
    return day;
  }
}
