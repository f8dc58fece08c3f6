/*
 * Checks IntentHandler under Robolectric after AppContext is initialised and the resource package
 * is loaded. The first test feeds handleUrl tel, mailto, intent and http URLs and reads each
 * started activity back from the application shadow. The second test registers a resolver entry
 * for a custom scheme and calls handleScheme on a HostActivity. It then works through the
 * confirmation dialog that appears, checking that nothing starts until the positive button is
 * clicked.
 */
package com.tencent.mtt.miniqb.basemodule.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.env.AppContext;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.DialogBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class IntentHandlerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.initialize(app);
        // The dialog test reads its button text back through ResourceLoader.getString, so the
        // package must be loaded before any handler is made.
        ResourceLoader.loadResourceApk(app, System.getProperty("miniqb.res"));
    }

    @Test
    public void handleUrlStartsTelMailAndIntentUrlsAndLeavesWebUrls() {
        IntentHandler handler = new IntentHandler(app);

        // A true result means the handler took the URL; the next started intent is read right
        // after each call, so each check stays paired with its URL.
        assertTrue(handler.handleUrl("tel:10086"));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:10086"), dial.getData());

        assertTrue(handler.handleUrl("mailto:someone@example.com?subject=hi"));
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The subject query is dropped, so only the address remains in the data URI.
        assertEquals("mailto:someone@example.com", mail.getData().toString());

        assertTrue(handler.handleUrl("intent://open#Intent;scheme=demo;action=android.intent.action.VIEW;end"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The intent: URL is turned into an intent that carries the browsable category and no
        // explicit component.
        assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(opened.getComponent());

        // An http URL returns false and starts nothing, which leaves it for the page to load.
        assertFalse(handler.handleUrl("http://127.0.0.1/a.html"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Records startActivityIfNeeded, which the shadow activity does not log. */
    public static class HostActivity extends Activity {
        /**
         * Stays null until startActivityIfNeeded runs, which is how the test tells that the prompt
         * held the start back.
         */
        Intent started;

        @Override
        public boolean startActivityIfNeeded(Intent intent, int requestCode) {
            started = intent;
            return true;
        }
    }

    @Test
    public void handleSchemeAsksFirstAndAllowStartsTheApp() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse("demoapp://open?id=1"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.demoapp";
        info.activityInfo.name = "com.example.demoapp.Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "com.example.demoapp";
        info.activityInfo.applicationInfo.nonLocalizedLabel = "DemoApp";
        // Registers the resolver entry for exactly this intent, so the package manager finds one
        // app, labelled DemoApp, for the scheme.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(target, info);

        IntentHandler handler = new IntentHandler(activity);
        handler.handleScheme(activity, "http://127.0.0.1/page.html", "demoapp://open?id=1", 2);
        // Idling the main looper lets the prompt that handleScheme posted appear.
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView allow = dialog.findViewById(DialogBuilder.ID_POSITIVE);
        // The positive button's text must equal the resource string from the package loaded in
        // setUp.
        assertEquals(ResourceLoader.getString("scheme_invoke_allow"), allow.getText().toString());
        assertNull(activity.started);
        // The back key leaves the prompt up: only its buttons clear the handler's showing flag.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // The click starts the target with the same data string and dismisses the prompt.
        allow.performClick();
        assertEquals("demoapp://open?id=1", activity.started.getDataString());
        assertFalse(dialog.isShowing());
    }
}
