/*
 * Checks that the outline menu lists nested PDF outline entries as indented rows and reports
 * jumps. It builds the menu with a listener that records every extras bundle, lays it out in a
 * real activity, then reads the row texts. A row tap should report a page jump, and the back
 * button should report a non-jump.
 */
package com.tencent.mtt.filereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mtt.external.reader.PDFOutlineData;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OutlineMenuViewTest {
    private Activity activity;
    /**
     * Collects the extras of each onJump call in order: entry 0 comes from the row tap and entry 1
     * from the back button.
     */
    private final ArrayList<Bundle> jumps = new ArrayList<Bundle>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The resource APK path is relative to the working directory, so the test expects to run
        // where target/miniqbres.apk exists.
        ResourceLoader.loadResourceApk(activity, new File("target/miniqbres.apk").getAbsolutePath());
    }

    /**
     * Each row nests two single-child containers before the content group; in that group, child 0
     * is the indented title and child 1 is the page label.
     */
    private static TextView text(View row, int index) {
        ViewGroup content = (ViewGroup) ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(0);
        return (TextView) content.getChildAt(index);
    }

    @Test
    public void showsNestedEntriesAndReportsTapsAndBack() {
        OutlineMenuView menu = new OutlineMenuView(activity, new OutlineMenuView.OnJumpListener() {
            @Override
            public void onJump(int seq, Bundle extras) {
                jumps.add(extras);
            }
        });
        menu.setOutlines(new ArrayList<PDFOutlineData>(Arrays.asList(
                new PDFOutlineData("第一章", 0, 0, false),
                new PDFOutlineData("第一节", 1, 2, true),
                new PDFOutlineData("深层", 12, 9, false))));
        activity.setContentView(menu);
        // Runs pending main-looper work so the ListView lays out its rows; without it
        // getChildCount would not yet see the three rows.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        ListView list = menu.outlineList;
        assertEquals(3, list.getChildCount());
        assertEquals("第一章", text(list.getChildAt(0), 0).getText().toString());
        // Level 1 adds three spaces. The row's page argument 2 is shown as "3", so the label is
        // one higher than the stored value.
        assertEquals("   第一节", text(list.getChildAt(1), 0).getText().toString());
        assertEquals("3", text(list.getChildAt(1), 1).getText().toString());
        // Levels above 8 indent as level 8.
        assertEquals("                        深层", text(list.getChildAt(2), 0).getText().toString());

        // A row tap reports jumppage true, with that row's stored page, 2, as progress.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(1, jumps.size());
        assertTrue(jumps.get(0).getBoolean("jumppage"));
        assertEquals(2, jumps.get(0).getInt("progress"));

        // Back is reported through the same listener, with jumppage false and progress -1.
        menu.backButton.performClick();
        assertEquals(2, jumps.size());
        assertFalse(jumps.get(1).getBoolean("jumppage"));
        assertEquals(-1, jumps.get(1).getInt("progress"));
    }
}
