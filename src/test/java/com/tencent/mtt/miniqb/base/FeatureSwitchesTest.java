/*
 * Checks which defaults FeatureSwitches gives each host package. Every case rebuilds the singleton
 * against a context that reports a chosen package name, and some also clear static config state to
 * act like a new process.
 */
package com.tencent.mtt.miniqb.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeatureSwitchesTest {

    /**
     * Nulls the private static singleton so getInstance builds a new one. The wrapper returns
     * itself as its application context, so the overridden package name holds whichever context
     * the class reads.
     */
    private static FeatureSwitches forPackage(final String packageName) throws Exception {
        Field instance = FeatureSwitches.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Context host = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public String getPackageName() {
                return packageName;
            }
        };
        return FeatureSwitches.getInstance(host);
    }

    @After
    public void reset() throws Exception {
        // The singleton is rebuilt after each test so the next test does not inherit the last
        // package's switches.
        forPackage("");
    }

    @Test
    public void listedHostGetsItsDefaultsAndUnlistedGetsEntryZero() throws Exception {
        // Packages in the table get their own defaults, and a package outside it falls back to
        // entry zero.
        FeatureSwitches wechat = forPackage("com.tencent.mm");
        assertTrue(wechat.isClipboardEnabled());
        assertTrue(wechat.canOpenFileReader());

        FeatureSwitches qzone = forPackage("com.qzone");
        assertFalse(qzone.canOpenFileReader());

        FeatureSwitches other = forPackage("com.example.unlisted");
        assertFalse(other.isClipboardEnabled());
        assertTrue(other.canOpenFileReader());
    }

    @Test
    public void stringDefaultsAreReadBeforeAnySwitchIs() throws Exception {
        // As in a new process: no table loaded yet.
        Field loaded = FeatureSwitches.class.getDeclaredField("switchConfigLoaded");
        loaded.setAccessible(true);
        // Clearing the loaded flag and the string map makes the next read load the tables again.
        loaded.set(null, false);
        Field strings = FeatureSwitches.class.getDeclaredField("stringConfig");
        strings.setAccessible(true);
        ((Map<?, ?>) strings.get(null)).clear();

        FeatureSwitches demo = forPackage("com.tencent.x5sdk.demo");
        // String values such as subtypes and the red-spot config must come out right even when no
        // switch has been read first.
        assertFalse(demo.isSubtypeEnabled("1"));
        assertTrue(demo.isSubtypeEnabled("2"));
        assertEquals("3", demo.getMenuRedspotConfig());
    }
}
