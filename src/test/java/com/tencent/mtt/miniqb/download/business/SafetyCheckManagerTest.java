/*
 * Runs SafetyCheckManager against a WUPServer that is started for each test with risky.example as
 * its one listed host. check clears success, starts a check and polls until the callback sets it.
 * The manager is a singleton, so answers kept from earlier checks can serve later ones. The second
 * test uses that after stopping the server.
 */
package com.tencent.mtt.miniqb.download.business;

import static org.junit.Assert.*;

import com.tbscommonbasemodule.wup.server.WUPServer;
import com.tencent.mtt.miniqb.MiniQbHost;
import com.tencent.mtt.miniqb.basemodule.MTT.SoftAnalyseInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The security check through the engine service and the WUP replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SafetyCheckManagerTest {
    WUPServer server;
    /**
     * volatile because the callback sets it on another thread while waitFor polls it; null means
     * no result yet.
     */
    volatile Boolean success;

    final SafetyCheckManager.Callback callback = new SafetyCheckManager.Callback() {
        public void onCheckStart() {}

        public void onCheckResult(SafetyCheckManager.CheckRequest request, boolean ok) {
            success = ok;
        }
    };

    @Before
    public void setUp() throws Exception {
        MiniQbHost.initEngine();
        server = new WUPServer(Collections.singletonList("risky.example"));
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    boolean check(String url, boolean force) {
        success = null;
        SafetyCheckManager.getInstance().check(url, null, "a.apk", 2, callback, force);
        MiniQbHost.waitFor(() -> success != null);
        // Unboxes the result that the callback stored; the wait above guarantees it is not null.
        return success;
    }

    @Test
    public void riskyAndPlainHostsGetDifferentSafeTypes() throws Exception {
        assertTrue(check("http://dl.risky.example/a.apk", true));
        assertTrue(check("http://plain.example/a.apk", true));
        // getAnalyseInfo returns the answer kept for that exact URL by the check above.
        SoftAnalyseInfo risky = SafetyCheckManager.getInstance().getAnalyseInfo("http://dl.risky.example/a.apk");
        SoftAnalyseInfo plain = SafetyCheckManager.getInstance().getAnalyseInfo("http://plain.example/a.apk");
        assertEquals(3, risky.safeTypeID);
        assertEquals(1, plain.safeTypeID);
    }

    @Test
    public void keptAnswerServesUnlessForcedWhenTheServerIsGone() throws Exception {
        assertTrue(check("http://plain.example/b.apk", true));
        server.stop();
        // Without force, the answer kept for b.apk serves even though the server is gone.
        assertTrue(check("http://plain.example/b.apk", false));
        // With force, a new request is needed, and with the server stopped the check reports
        // failure.
        assertFalse(check("http://plain.example/b.apk", true));
    }
}
