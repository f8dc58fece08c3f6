package com.tencent.mtt.miniqb.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tbscommonbasemodule.wup.server.WUPServer;
import com.tencent.mtt.miniqb.basemodule.MTT.BrokerSecurityRequest;
import com.tencent.mtt.miniqb.basemodule.MTT.BrokerSecurityResponse;
import com.tencent.mtt.miniqb.basemodule.env.AppContext;
import com.tencent.mtt.miniqb.basemodule.wup.IWUPRequestCallBack;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;
import com.tencent.mtt.miniqb.basemodule.wup.WUPResponse;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;

import dalvik.system.DexClassLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;

/** WUP requests through the engine service: WUPTaskProxy.send, the WUP server, back to the callback. */
@RunWith(RobolectricTestRunner.class)
public class SmttServiceProxyTest {
    private static class Recorder implements IWUPRequestCallBack {
        WUPRequest done;
        WUPResponse response;
        WUPRequest failed;

        @Override
        public void onWUPTaskSuccess(WUPRequest request, WUPResponse response) {
            done = request;
            this.response = response;
        }

        @Override
        public void onWUPTaskFail(WUPRequest request) {
            failed = request;
        }
    }

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.initialize(context);
        DexClassLoader loader = new DexClassLoader("", context.getCacheDir().getPath(), null, getClass().getClassLoader());
        MiniQbController.getInstance().initWebViewWrapper(context, loader, null);
    }

    private static Recorder check(String url) throws InterruptedException {
        Recorder cb = new Recorder();
        BrokerSecurityRequest req = new BrokerSecurityRequest();
        req.strUrl = url;
        WUPRequest request = new WUPRequest("security", "checkUrl", cb);
        request.put("req", req);
        assertTrue(WUPTaskProxy.send(request));
        long end = System.currentTimeMillis() + 10000;
        while (cb.done == null && cb.failed == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return cb;
    }

    @Test
    public void riskyAndPlainHostsComeBackWithDifferentLevels() throws Exception {
        WUPServer server = new WUPServer(Collections.singletonList("risky.example"));
        server.start();
        try {
            Recorder risky = check("http://dl.risky.example/a.apk");
            Recorder plain = check("http://plain.example/a.apk");
            assertEquals(Integer.valueOf(0), risky.response.getReturnCode());
            assertEquals(3, ((BrokerSecurityResponse) risky.response.get("rsp")).iSecurityLevel);
            assertEquals(1, ((BrokerSecurityResponse) plain.response.get("rsp")).iSecurityLevel);
        } finally {
            server.stop();
        }
    }

    @Test
    public void noServerReachesOnWUPTaskFail() throws Exception {
        Recorder cb = check("http://plain.example/a.apk");
        assertNull(cb.done);
        assertNotNull(cb.failed);
    }
}
