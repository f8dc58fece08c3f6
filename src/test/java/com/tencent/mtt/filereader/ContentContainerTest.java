/*
 * Checks that inserting a page before the current one in a ContentContainer keeps that page
 * current, and that snapping back and forth reports the expected diffs to the PageChangeListener.
 */
package com.tencent.mtt.filereader;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.tencent.mtt.miniqb.uifw2.base.ui.widget.PageChangeListener;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentContainerTest {
	@Test
	public void pageInsertedBeforeKeepsCurrentAndSnapsBackToIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final ContentContainer pager = new ContentContainer(activity);
		final ArrayList<Integer> seen = new ArrayList<Integer>();
		pager.setPageChangeListener(new PageChangeListener() {
			public void onScrollStart() {}
			public void onScroll(float offset, int position) {}
			public void onScrollStateChanged(int state) {}
			public void onPageChanged(int diff, boolean byUser) {
				// Each entry packs the diff with the page id that is current afterwards: diff 1 at
				// page 104 gives 1104, and diff -1 at 101 gives -899.
				seen.add(diff * 1000 + pager.getCurrentPage().getId());
			}
		});
		View main = new View(activity);
		main.setId(101);
		pager.addView(main);
		View background = new View(activity);
		background.setId(100);
		// Inserted at index 0, before the current page 101.
		pager.addView(background, 0);
		assertEquals(101, pager.getCurrentPage().getId());
		View overlay = new View(activity);
		overlay.setId(104);
		pager.addView(overlay);
		pager.snapToNext(false);
		pager.snapToPrevious(false);
		pager.removeView(overlay);
		pager.snapToPrevious(false);
		// Page 100 is now first, so this extra snap reports nothing and the list keeps three
		// entries; main ends up GONE.
		pager.snapToPrevious(false);
		assertEquals("[1104, -899, -900]", seen.toString());
		assertEquals(View.GONE, main.getVisibility());
	}
}
