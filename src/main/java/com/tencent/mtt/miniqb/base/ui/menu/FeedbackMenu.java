/*
 * Builds a vertical panel with a top row (a stretching spacer plus a fixed-width feedback button)
 * above a MidPageMenu. resize sizes the menu from a given height and returns the panel's total
 * pixel height. Any click on the row first hides the shared BrowserMenu if it is showing. Only a
 * feedback click goes on, loading a feedback URL that carries the version and QUA string into the
 * current page.
 */
package com.tencent.mtt.miniqb.base.ui.menu;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.base.MiniQbController;
import com.tencent.mtt.miniqb.base.PageItem;
import com.tencent.mtt.miniqb.base.WebTabManager;
import com.tencent.mtt.miniqb.basemodule.qua.QuaUtils;
import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;
import com.tencent.mtt.miniqb.utils.UiUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FeedbackMenu extends LinearLayout implements View.OnClickListener {

	private int rowHeight = 40;
	/**
	 * Width and height are in dp: 2.4 × 40 gives 96 dp, converted to pixels only where used.
	 */
	private int buttonWidth = (int) (2.4 * rowHeight);

	private LinearLayout buttonRow = null;
	private View spacer = null;
	private FeedbackButton feedback = null;
	private MidPageMenu menuBar = null;

	/**
	 * 构造器
	 *
	 * @param context
	 */
	public FeedbackMenu(Context context) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);

		buttonRow = new LinearLayout(context);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		addView(buttonRow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dipToPx(rowHeight)));

		// buttonRow内部布局
		spacer = new View(context);
		// The spacer takes the row's leftover width, so its listener lets taps beside the button
		// close the BrowserMenu.
		spacer.setOnClickListener(this);
		LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		params.weight = 1;
		buttonRow.addView(spacer, params);

		feedback = new FeedbackButton(context);
		feedback.setOnClickListener(this);
		buttonRow.addView(feedback, new LinearLayout.LayoutParams(UiUtils.dipToPx(buttonWidth), LayoutParams.MATCH_PARENT));

		menuBar = new MidPageMenu(context);
		addView(menuBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, menuBar.getPageHeight(1)));
	}

	/**
	 * 重新设置界面大小
	 *
	 * @param height 高度
	 * @return 总高度
	 */
	public int resize(int height) {
		// getPageHeight converts the given height to pixels; the changed params must go back
		// through updateViewLayout to take effect.
		int menuHeight = menuBar.getPageHeight(height);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) menuBar.getLayoutParams();
		params.height = menuHeight;
		updateViewLayout(menuBar, params);

		feedback.scaleToFit(UiUtils.dipToPx(buttonWidth), UiUtils.dipToPx(rowHeight));

		// The total is the fixed row height in pixels plus the menu height just set.
		return UiUtils.dipToPx(rowHeight) + menuHeight;
	}

	public void refresh() {
		menuBar.refresh();
	}

	/**
	 * 设置日间或夜间模式
	 *
	 * @param dayMode 是否日间模式
	 */
	public void setDayMode(boolean dayMode) {
		menuBar.invalidate();
		feedback.setDayMode(dayMode);
	}

	/**
	 * 刷新菜单项状态
	 */
	public void updateItemStates() {
		menuBar.updateItemStates();
	}

	@Override
	public void onClick(View view) {
		if (BrowserMenu.isShowing()) {
			BrowserMenu.getInstance().hide();
		}

		// Spacer clicks stop here, after the menu is hidden.
		if (view != spacer) {
			if (view == feedback) {
				WebTabManager webTabManager = MiniQbController.getInstance().getMiniQbHelper();
				// Without a helper or a current page, the click is ignored.
				if (webTabManager == null) {
					return;
				}

				PageItem page = webTabManager.getCurrentPage();
				if (page == null) {
					return;
				}
				String defaultUrl = "http://feedback.example/mobilefb/feedback?from=miniqb&ext8=%7B%22qua%22%3A%22APRIL%22%7D" + "#hash=http://feedback.example/mobile/feedback.html";
				String url = defaultUrl;
				try {
					// Version and QUA JSON are URL-encoded together; if encoding throws, the
					// prebuilt default URL is kept.
					url = "http://feedback.example/mobilefb/feedback?from=miniqb&ext8=" + URLEncoder.encode(MiniQbInfoUtils.getWholeMiniQbVersion() + "{\"qua\":\"" + QuaUtils.getQua() + "\"}", "UTF-8") + "#hash=http://feedback.example/mobile/feedback.html";
				} catch (UnsupportedEncodingException e) {
				}
				page.loadUrl(url);
			}
		}
	}
}
