// Stand-in for the web engine's clipboard adapter (com.tencent.smtt.webkit.adapter.ClipboardMangerAdapter, name as
// the engine spells it), reached by name from MidPageWebViewWrapper: the system clipboard.
package com.tencent.smtt.webkit.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardMangerAdapter {
  public static String getText(Context context) {
    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    ClipData clip = cm == null ? null : cm.getPrimaryClip();
    if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
      return "";
    }
    return clip.getItemAt(0).getText().toString();
  }

  public static void setText(Context context, String text) {
    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    if (cm != null) cm.setPrimaryClip(ClipData.newPlainText("text", text));
  }
}
