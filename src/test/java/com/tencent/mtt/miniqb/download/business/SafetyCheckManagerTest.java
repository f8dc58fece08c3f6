package com.tencent.mtt.miniqb.download.business;

import static org.junit.Assert.*;

import com.tbscommonbasemodule.wup.server.WUPServer;
import com.tencent.mtt.miniqb.basemodule.MTT.SoftAnalyseInfo;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SafetyCheckManagerTest {
    WUPServer server;
    SafetyCheckManager.CheckRequest answered;
    Boolean success;

    final SafetyCheckManager.Callback callback = new SafetyCheckManager.Callback() {
        public void onCheckStart() {}

        public void onCheckResult(SafetyCheckManager.CheckRequest request, boolean ok) {
            answered = request;
            success = ok;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new WUPServer(Collections.singletonList("risky.example"));
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sends the manager's request to the WUP server and hands the reply back as the engine service does. */
    SoftAnalyseInfo ask(String url) {
        SafetyCheckManager m = SafetyCheckManager.getInstance();
        SafetyCheckManager.CheckRequest request = new SafetyCheckManager.CheckRequest();
        request.url = url;
        request.type = 2;
        request.callback = callback;
        WUPRequest wup = m.newRequest(request);
        byte[] reply = WUPServer.post(wup.getPostDataFromWUPRequest(1));
        WUPTaskProxy.handleWUPCallback(wup, wup.getRequestCallBack(), reply, reply != null);
        assertSame(request, answered);
        assertTrue(success);
        return m.getAnalyseInfo(url);
    }

    @Test
    public void riskyAndPlainHostsGetDifferentSafeTypes() {
        assertEquals(3, ask("http://dl.risky.example/a.apk").safeTypeID);
        assertEquals(1, ask("http://plain.example/a.apk").safeTypeID);
    }

    @Test
    public void keptAnswerIsUsedWithoutAsking() {
        ask("http://plain.example/b.apk");
        server.stop();
        success = null;
        SafetyCheckManager.getInstance().check("http://plain.example/b.apk", null, "b.apk", 2, callback, false);
        assertTrue(success);
    }
}
