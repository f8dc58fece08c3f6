/*
 * A dialog without a title, placed at x, y from the top-left, that lists menu items as 48dp
 * TextViews. showAt rebuilds the list on every call from the current style, itemShowFlag, feature
 * switches and caller JSON, so the setters take effect at the next showAt. Reader items pass three
 * filters in turn; caller items are added after them with no filtering. A click on any item hands
 * the item view to the one listener, which reads the id from it.
 */
package com.tencent.mtt.filereader;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.FeatureSwitches;
import com.tencent.mtt.miniqb.utils.UiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The title-bar menu: the reader's own items, then the caller's (from menuData). Each item view
 * carries its id, which the click listener dispatches on. The ids are bit masks (983040 has four
 * bits); a caller's itemShowFlag other than -1 keeps only the reader items whose bits it all has, and an item
 * whose feature switch is off is left out.
 * "退出全屏" is only in the fullscreen style (101).
 */
public class MenuPopup extends Dialog {
	static final int[] ITEM_IDS = { 131072, 262144, 524288, 983040, 1048576, 2097152, 8388608 };
	/**
	 * Matched to ITEM_IDS by index.
	 */
	static final String[] ITEM_TITLES = { "其他应用打开", "退出全屏", "文档批注", "升级文件服务", "最近打开文件", "下载完整版浏览器", "编辑" };

	private final LinearLayout list;
	private JSONArray callerItems = null;
	/**
	 * -1 means the reader items are not filtered by bits.
	 */
	private int itemShowFlag = -1;
	/**
	 * 100 is the default style; only 101 adds the exit-fullscreen item.
	 */
	private int menuStyle = 100;
	private int topBarColor = Color.WHITE;
	private View.OnClickListener itemListener = null;

	public MenuPopup(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		setContentView(list);
		setCanceledOnTouchOutside(true);
	}

	public void setMenuItems(JSONArray items, int itemShowFlag) {
		this.callerItems = items;
		this.itemShowFlag = itemShowFlag;
	}

	public void setTopBarColor(int color) {
		topBarColor = color;
	}

	public void setMenuStyle(int style) {
		menuStyle = style;
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		itemListener = listener;
	}

	public int getMenuWidth() {
		return UiUtils.dipToPx(160f);
	}

	public void showAt(int x, int y) {
		buildItems();
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(topBarColor));
		// Clearing FLAG_DIM_BEHIND leaves the page behind the menu undimmed.
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams lp = window.getAttributes();
		// With TOP|LEFT gravity, lp.x and lp.y are offsets from the screen's top-left corner.
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		lp.x = x;
		lp.y = y;
		lp.width = getMenuWidth();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		show();
	}

	public boolean isMenuShowing() {
		return isShowing();
	}

	public void dismissMenu() {
		if (isShowing()) {
			dismiss();
		}
	}

	private void buildItems() {
		list.removeAllViews();
		for (int i = 0; i < ITEM_IDS.length; i++) {
			if (ITEM_IDS[i] == 262144 && menuStyle != 101) {
				continue;
			}
			// Every bit of the id must be in the flag. With flag 655360 (131072|524288), only
			// 其他应用打开 and 文档批注 remain, and 983040 stays hidden unless all four of its bits are set.
			if (itemShowFlag != -1 && (itemShowFlag & ITEM_IDS[i]) != ITEM_IDS[i]) {
				continue;
			}
			if (!isSwitchedOn(ITEM_IDS[i])) {
				continue;
			}
			addItem(ITEM_IDS[i], ITEM_TITLES[i], null);
		}
		// Caller items bypass the style, flag and switch checks; an entry that is not a JSON
		// object is skipped.
		for (int i = 0; callerItems != null && i < callerItems.length(); i++) {
			JSONObject item = callerItems.optJSONObject(i);
			if (item == null) {
				continue;
			}
			Drawable icon = null;
			try {
				// getInt throws when iconResId is missing or not a number, and getDrawable throws
				// for an unknown id; either way the item simply gets no icon.
				icon = getContext().getResources().getDrawable(item.getInt("iconResId"));
			} catch (Exception e) {
			}
			// A missing id gives 0, and a missing title gives an empty string.
			addItem(item.optInt("id"), item.optString("title"), icon);
		}
	}

	/** 升级文件服务, 最近打开文件 and 编辑 each have a feature switch; an item whose switch is off is left out. */
	private boolean isSwitchedOn(int id) {
		FeatureSwitches switches = FeatureSwitches.getInstance(getContext());
		switch (id) {
		case 983040:
			return switches.isUpgradeMenuEnabled();
		case 1048576:
			return switches.isRecentListMenuEnabled();
		case 8388608:
			return switches.isEditButtonGrayEnabled();
		default:
			return true;
		}
	}

	private void addItem(int id, String title, Drawable icon) {
		TextView item = new TextView(getContext());
		item.setId(id);
		item.setText(title);
		item.setTextSize(15);
		item.setTextColor(ReaderStyle.textColorOn(topBarColor));
		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setPadding(UiUtils.dipToPx(16f), 0, UiUtils.dipToPx(16f), 0);
		if (icon != null) {
			int size = UiUtils.dipToPx(20f);
			// setCompoundDrawables draws nothing unless bounds are set, here a 20dp square.
			icon.setBounds(0, 0, size, size);
			item.setCompoundDrawables(icon, null, null, null);
			item.setCompoundDrawablePadding(UiUtils.dipToPx(8f));
		}
		// itemListener is read at click time, so a listener set after showAt still receives
		// clicks.
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (itemListener != null) {
					itemListener.onClick(v);
				}
			}
		});
		list.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dipToPx(48f)));
	}
}
