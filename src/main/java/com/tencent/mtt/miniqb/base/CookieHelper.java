/*
 * Looks up cookies through the web view wrapper held by MiniQbController, one shared instance.
 */
package com.tencent.mtt.miniqb.base;

/**
 * The web engine's cookies, through the web view wrapper.
 */
public class CookieHelper {
    private static CookieHelper instance;

    public static synchronized CookieHelper getInstance() {
        if (instance == null) {
            instance = new CookieHelper();
        }
        return instance;
    }

    /** The Cookie header the engine sends to the URL, or null. */
    public String getCookie(String url) {
        MidPageWebViewWrapper wrapper = MiniQbController.getInstance().getWebViewWrapper();
        // null also when no wrapper exists yet.
        return wrapper == null ? null : wrapper.getCookie(url);
    }
}
