/*
 * Exercises the reader's popup menu and bottom bar. Flag bits select which built-in items or
 * buttons appear, and those bits double as the created views' ids. A shared list records the ids
 * that reach the click listeners.
 */
package com.tencent.mtt.filereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderBarsTest {
	Activity activity;
	/**
	 * Recorded click ids. JUnit builds a new instance per test, so each test starts with an empty
	 * list.
	 */
	ArrayList<Integer> clicked = new ArrayList<Integer>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The resource APK path comes from the miniqb.res system property, which the build must
		// set.
		ResourceLoader.loadResourceApk(activity, System.getProperty("miniqb.res"));
	}

	@Test
	public void menuKeepsFlaggedItemsAndCallerIds() throws Exception {
		MenuPopup menu = new MenuPopup(activity);
		// The mask 131072 | 1048576 | 524288 should yield exactly those three built-in items,
		// alongside the caller's JSON item with id 7.
		menu.setMenuItems(new JSONArray("[{\"id\":7,\"title\":\"分享\"}]"), 131072 | 1048576 | 524288);
		menu.setOnItemClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clicked.add(v.getId());
			}
		});
		menu.setMenuStyle(100);
		menu.showAt(0, 0);
		View root = menu.getWindow().getDecorView();
		assertNotNull(root.findViewById(131072));
		assertNotNull(root.findViewById(1048576));
		assertNotNull(root.findViewById(524288));
		// The bits left out of the mask (2097152, 983040, 262144) must produce no view.
		assertNull(root.findViewById(2097152));
		assertNull(root.findViewById(983040));
		assertNull(root.findViewById(262144));
		// The caller's item keeps id 7 as its view id, so the listener receives 7 unchanged.
		root.findViewById(7).performClick();
		assertEquals(Integer.valueOf(7), clicked.get(0));
		menu.dismissMenu();
		// After a dismiss, null items with mask -1 under style 101 must show the 262144 and
		// 2097152 items.
		menu.setMenuItems(null, -1);
		menu.setMenuStyle(101);
		menu.showAt(0, 0);
		assertNotNull(menu.getWindow().getDecorView().findViewById(262144));
		assertNotNull(menu.getWindow().getDecorView().findViewById(2097152));
	}

	@Test
	public void bottomBarButtonsFollowFlagsAndKeepDisabledState() {
		BottomBarView bar = new BottomBarView(activity);
		// 1028 is 1024 | 4, which gives buttons 1024 and 4. The bar then holds three children,
		// because child 0 is an extra view outside the mask.
		bar.setButtonFlags(1028);
		bar.refresh();
		// The disabled state set on button 1024 must survive the following refresh.
		bar.setButtonState(1024, false);
		bar.refresh();
		assertEquals(3, bar.getChildCount());
		assertFalse(bar.findViewById(1024).isEnabled());
		assertTrue(bar.findViewById(4).isEnabled());
		bar.setListener(new BottomBarView.BottomBarListener() {
			public void onShow() {}
			public void onButtonLongClick(int id) {}
			public void onFindClicked() { clicked.add(0); }
			public void onButtonClick(int id) { clicked.add(id); }
			public void onHide() {}
			public void onAnimationStart() {}
			public void onAnimationEnd() {}
			public void onDestroy() {}
		});
		((ViewGroup) bar).getChildAt(0).performClick();
		bar.findViewById(4).performClick();
		assertEquals("[0, 4]", clicked.toString());
	}
}
