/*
 * A stateless singleton that passes requests to SmttServiceProxy and MainWindowProvider and checks
 * the full browser app's install state through PackageUtils and AppContext. Its version gate
 * compares the installed versionCode with a minimum read from the engine service's preferences.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.tencent.mtt.miniqb.base.ui.MainWindowProvider;
import com.tencent.mtt.miniqb.basemodule.env.AppContext;
import com.tencent.mtt.miniqb.basemodule.utils.PackageUtils;
import com.tencent.mtt.miniqb.basemodule.wup.IWUPRequestCallBack;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;

import java.util.List;

/**
 * Process-wide state of the mini browser and its bridge to the engine service (SmttServiceProxy).
 */
public class AppState {
    private static final String QB_PACKAGE_NAME = "com.tencent.mtt";

    private static AppState instance = null;

    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    /** Runs after AppContext.initialize; the state keeps nothing, it reads AppContext when asked. */
    public void prepare() {
    }

    public boolean sendWUPRequest(WUPRequest request, IWUPRequestCallBack callBack, byte[] postData,
            Bundle bundle) {
        // Returns whatever the proxy returns for sending the request; the callback gets the reply.
        return SmttServiceProxy.getInstance().sendWupRequest(request, callBack, postData, bundle);
    }

    /** The engine service's domain list of the given type (128: custom scheme block rules). */
    public List<String> getConfigList(int type) {
        return SmttServiceProxy.getInstance().getDomainList(type);
    }

    public byte[] getMasterKey() {
        // The bytes come straight from the proxy's getByteGuid.
        return SmttServiceProxy.getInstance().getByteGuid();
    }

    /** Night mode of the open page (its menu's day/night switch); false without a page. */
    public boolean isNightMode() {
        return MainWindowProvider.getInstance().isNightMode();
    }

    public boolean isQbInstalled() {
        // Installed means PackageUtils finds package info for QB_PACKAGE_NAME.
        return PackageUtils.getPackageInfo(QB_PACKAGE_NAME, AppContext.getAppContext(), 0) != null;
    }

    /**
     * True when the installed full browser app is older than the lowest version the engine
     * service asks for (preference ANDROID_MIDPAGE_QB_MIN_VERSION; none set: never).
     */
    public boolean isUpgradeRequired() {
        Context ctx = AppContext.getAppContext();
        int minVersion = SmttServiceProxy.getInstance().getPreferenceInt("ANDROID_MIDPAGE_QB_MIN_VERSION", 0);
        // Without a context, or with a minimum of 0 or below, no upgrade is asked for.
        if (ctx == null || minVersion <= 0) {
            return false;
        }
        PackageInfo info = PackageUtils.getPackageInfo(QB_PACKAGE_NAME, ctx, 0);
        // With a minimum of 100, versionCode 90 needs an upgrade and 100 does not; an app that is
        // not installed always counts as needing one.
        return info == null || info.versionCode < minVersion;
    }

    /** The engine service's switch that keeps downloads from opening straight in the full browser app. */
    public boolean isDirectOpenDisabled() {
        // Only the value 1 turns the switch on; the default 0 and any other value leave it off.
        return SmttServiceProxy.getInstance().getPreferenceInt("ANDROID_MIDPAGE_DISABLE_DIRECT_OPEN", 0) == 1;
    }
}
