// Stand-in for the web engine's settings interface (com.tencent.smtt.export.external.interfaces.IX5WebSettings):
// only the members this project calls.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebSettings {
  enum TextSize {
    SMALLER(75), NORMAL(100), LARGER(150), LARGEST(200);

    public final int value;

    TextSize(int value) {
      this.value = value;
    }
  }

  void setTextSize(TextSize size);
  TextSize getTextSize();
  void setLoadsImagesAutomatically(boolean load);
  boolean getLoadsImagesAutomatically();
  String getUserAgentString();
}
