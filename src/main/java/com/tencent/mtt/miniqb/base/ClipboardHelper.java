/*
 * Passes clipboard reads and writes to the web view wrapper held by MiniQbController, and does
 * nothing when no wrapper exists yet.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;

/**
 * The clipboard, through the web engine's clipboard adapter that the web view wrapper reaches.
 */
public class ClipboardHelper {
    private static ClipboardHelper instance;

    public static synchronized ClipboardHelper getInstance() {
        if (instance == null) {
            instance = new ClipboardHelper();
        }
        return instance;
    }

    private static MidPageWebViewWrapper wrapper() {
        return MiniQbController.getInstance().getWebViewWrapper();
    }

    public CharSequence getText(Context context) {
        // null when there is no wrapper.
        return wrapper() == null ? null : wrapper().getText(context);
    }

    public void setText(Context context, String text) {
        // Without a wrapper the text is dropped and no error is raised.
        if (wrapper() != null) {
            wrapper().setText(context, text);
        }
    }
}
