/*
 * Declares the three calls a host makes: set up with a class loader and a resource folder, then
 * open at a URL and close, with the last two reporting back through a string callback.
 */
package com.tencent.mtt.miniqb.export;

import android.content.Context;
import android.webkit.ValueCallback;

import dalvik.system.DexClassLoader;

import java.util.Map;

/**
 * The face the host app drives the mini browser through (MidPageManager).
 */
public interface IMiniQBManager {
    void initMiniQB(Context context, DexClassLoader loader, String resDir);

    int openMiniQB(Context context, String url, String sourceLabel,
                   Map<String, String> parameter, ValueCallback<String> callback);

    int closeMiniQB(ValueCallback<String> callback);
}
