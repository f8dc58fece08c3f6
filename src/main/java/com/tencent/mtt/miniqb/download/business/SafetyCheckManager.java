/*
 * Runs the server security check for a download URL and caches each verdict per URL. check builds
 * a CheckRequest and tells the callback the check has started. It then answers at once (a null URL
 * fails, a cached URL succeeds unless force is set) or sends a WUP request through WUPTaskProxy
 * with the CheckRequest bound to it. The reply arrives in onWUPTaskSuccess or onWUPTaskFail, which
 * recover the CheckRequest from the bound object, store a SoftAnalyseInfo on success and end with
 * finish. Callers then read the verdict with getAnalyseInfo; the callback's success flag says only
 * whether a verdict is available, not whether the URL is safe.
 */
package com.tencent.mtt.miniqb.download.business;

import com.tencent.mtt.miniqb.basemodule.MTT.BrokerSecurityRequest;
import com.tencent.mtt.miniqb.basemodule.MTT.BrokerSecurityResponse;
import com.tencent.mtt.miniqb.basemodule.MTT.BrokerUserInfo;
import com.tencent.mtt.miniqb.basemodule.MTT.SoftAnalyseInfo;
import com.tencent.mtt.miniqb.basemodule.wup.IWUPRequestCallBack;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;
import com.tencent.mtt.miniqb.basemodule.wup.WUPResponse;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Asks the WUP security check about a download URL and keeps the answer per URL as a SoftAnalyseInfo
 * (safeTypeID 0 = unknown, 1/2 = safe, 3 = high risk; the server's security level).
 */
public class SafetyCheckManager implements IWUPRequestCallBack {
    public static final String SERVER_NAME = "security";
    public static final String FUNC_NAME = "brokerSecurity";

    private static SafetyCheckManager instance;
    /**
     * Verdicts keyed by download URL. This code only puts into the map, so a URL once answered
     * stays cached for the singleton's lifetime unless a forced check replaces its entry.
     */
    private final ConcurrentHashMap<String, SoftAnalyseInfo> results = new ConcurrentHashMap<String, SoftAnalyseInfo>();

    public interface Callback {
        void onCheckStart();

        void onCheckResult(CheckRequest request, boolean success);
    }

    public static class CheckRequest {
        public String url;
        public String pageUrl;
        public int type; // 1 = a file, 2 = a package (APK)
        Callback callback;
    }

    /**
     * Lazily created singleton; synchronized so concurrent first calls share one instance.
     */
    public static synchronized SafetyCheckManager getInstance() {
        if (instance == null) {
            instance = new SafetyCheckManager();
        }
        return instance;
    }

    /**
     * Null for a null URL or one never answered; a failed check stores nothing, so it stays null
     * then too.
     */
    public SoftAnalyseInfo getAnalyseInfo(String url) {
        return url == null ? null : results.get(url);
    }

    /** Answers from the kept result unless force is set; otherwise sends the check. */
    public void check(String url, String pageUrl, String fileName, int type, Callback cb, boolean force) {
        CheckRequest request = new CheckRequest();
        request.url = url;
        request.pageUrl = pageUrl;
        request.type = type;
        request.callback = cb;
        // onCheckStart comes before every outcome, including the immediate failures and cache hits
        // below, so a callback always sees a start before its result.
        if (cb != null) {
            cb.onCheckStart();
        }
        if (url == null) {
            finish(request, false);
            return;
        }
        // A cached verdict counts as success without a new request; with force the request is sent
        // again and its reply overwrites the entry.
        if (!force && results.containsKey(url)) {
            finish(request, true);
            return;
        }
        // When the proxy refuses the request, a failure is reported at once; otherwise the answer
        // comes later through onWUPTaskSuccess or onWUPTaskFail.
        if (!WUPTaskProxy.send(newRequest(request))) {
            finish(request, false);
        }
    }

    /** The security check request: a BrokerSecurityRequest under "req"; the reply comes to this manager. */
    WUPRequest newRequest(CheckRequest request) {
        BrokerSecurityRequest req = new BrokerSecurityRequest();
        // The type is narrowed to a byte; CheckRequest.type uses 1 and 2.
        req.cType = (byte) request.type;
        req.strUrl = request.url;
        // A missing page URL is sent as an empty string rather than null.
        req.strReferfer = request.pageUrl == null ? "" : request.pageUrl;
        req.stUserInfo = new BrokerUserInfo();
        req.stUserInfo.sGUID = new byte[16];
        WUPRequest wup = new WUPRequest(SERVER_NAME, FUNC_NAME, this);
        wup.setEncodeName("UTF-8");
        wup.put("req", req);
        // The CheckRequest rides on the WUP request, so the reply handlers recover its URL and
        // callback without a lookup table.
        wup.setBindObject(request);
        return wup;
    }

    @Override
    public void onWUPTaskSuccess(WUPRequest wup, WUPResponse response) {
        CheckRequest request = (CheckRequest) wup.getBindObject();
        Object rsp = response == null ? null : response.get("rsp");
        // The reply must carry a BrokerSecurityResponse under "rsp"; a null response or any other
        // object counts as a failed check and nothing is cached.
        if (!(rsp instanceof BrokerSecurityResponse)) {
            finish(request, false);
            return;
        }
        BrokerSecurityResponse r = (BrokerSecurityResponse) rsp;
        SoftAnalyseInfo info = new SoftAnalyseInfo();
        info.safeTypeID = r.iSecurityLevel;
        info.safeTypeDesc = r.strSecurityType;
        // The detail arrives as bytes and is decoded with the platform default charset; absent
        // bytes become an empty string.
        info.checkDesc = r.vDetailDescription == null ? "" : new String(r.vDetailDescription);
        info.checkAdvise = r.sSecurityInfoUrl;
        // Stored before finish, so a callback that calls getAnalyseInfo already sees the new
        // verdict.
        results.put(request.url, info);
        finish(request, true);
    }

    @Override
    public void onWUPTaskFail(WUPRequest wup) {
        finish((CheckRequest) wup.getBindObject(), false);
    }

    /**
     * With a null callback the check is silent; only the cache changes.
     */
    private void finish(CheckRequest request, boolean success) {
        if (request.callback != null) {
            request.callback.onCheckResult(request, success);
        }
    }
}
