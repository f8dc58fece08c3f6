package com.tencent.mtt.miniqb.base;

/**
 * Holds the web view wrapper for SmttServiceProxy until MiniQbController (which owns the wrapper)
 * is in the build.
 */
public class MidPageWrapperHolder {
    private static final MidPageWrapperHolder instance = new MidPageWrapperHolder();
    private MidPageWebViewWrapper wrapper;

    public static MidPageWrapperHolder getInstance() {
        return instance;
    }

    public MidPageWebViewWrapper getWebViewWrapper() {
        return wrapper;
    }
}
