/*
 * Drives a FindInPageDialog with a FindListener that records each call, then checks the bar's
 * match-count text and arrow behaviour by reading children at fixed positions.
 */
package com.tencent.mtt.filereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FindInPageDialogTest {
    private final List<String> calls = new ArrayList<String>();
    private FindInPageDialog dialog;
    private FindInPageBar bar;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The resource apk is loaded before showDialog, ahead of the dialog building its views.
        ResourceLoader.loadResourceApk(activity, new File("target/miniqbres.apk").getAbsolutePath());
        FindInPageDialog.showDialog(activity, new FindInPageDialog.FindListener() {
            public void attach(FindInPageBar b) { calls.add("attach"); }
            public void cancel() { calls.add("cancel"); }
            public void dismissed() { calls.add("dismissed"); }
            public void next() { calls.add("next"); }
            public void previous() { calls.add("previous"); }
            public int search(String s) { calls.add("search:" + s); return 0; }
        });
        dialog = FindInPageDialog.getInstance();
        dialog.show();
        // Runs the main-looper work posted by show before the bar is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        bar = dialog.findBar;
    }

    /**
     * The count label is the third child of the bar's second child; moving views in FindInPageBar
     * breaks this lookup.
     */
    private TextView count() {
        return (TextView) ((ViewGroup) bar.getChildAt(1)).getChildAt(2);
    }

    @Test
    public void searchesStepsAndCancels() {
        assertTrue(dialog.isShowing());
        bar.getInputField().setText("abc");
        assertTrue(calls.contains("search:abc"));

        // The first argument is a zero-based index shown plus one, so index 0 of 5 reads 1/5, and
        // more than one match enables the arrows.
        bar.setMatch(0, 5, true);
        assertEquals("1/5", count().getText().toString());
        assertTrue(bar.getChildAt(3).isClickable());
        // Previous from the first match wraps to the last.
        bar.getChildAt(2).performClick();
        assertEquals("previous", calls.get(calls.size() - 1));
        assertEquals("5/5", count().getText().toString());
        bar.getChildAt(3).performClick();
        assertEquals("next", calls.get(calls.size() - 1));
        assertEquals("1/5", count().getText().toString());

        // Child 0 closes the dialog; after idling, the singleton is cleared and both dismissed and
        // cancel have reached the listener.
        bar.getChildAt(0).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(FindInPageDialog.getInstance());
        assertTrue(calls.contains("dismissed"));
        assertTrue(calls.contains("cancel"));
    }

    @Test
    public void countHiddenWithoutMatchesOrKeyword() {
        bar.getInputField().setText("abc");
        bar.setMatch(0, 1, true);
        assertEquals("1/1", count().getText().toString());
        // A single match leaves the arrows disabled.
        assertFalse(bar.getChildAt(3).isClickable());
        // A total of -1 clears the count.
        bar.setMatch(0, -1, true);
        assertEquals("", count().getText().toString());
        // With an empty keyword the count stays blank even when matches are reported.
        bar.getInputField().setText("");
        bar.setMatch(0, 3, true);
        assertEquals("", count().getText().toString());
        dialog.dismiss();
    }
}
