/*
 * Fills the screen with a title bar, the recent-files list below it and, when the upgrade switch
 * is on, an upgrade banner pinned to the bottom. All three are stacked in a frame layout, so the
 * list is inset by the host's title height at the top, and also at the bottom when there is a
 * banner, to keep it from being covered. The back button only hides the host's overlay. release
 * passes on to the banner and does nothing when no banner was built.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.tencent.mtt.miniqb.base.MiniQbController;
import com.tencent.mtt.miniqb.base.FeatureSwitches;
import com.tencent.mtt.miniqb.base.ui.menu.UpgradeMenuView;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;
import com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview.RecyclerListView;
import com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview.RecyclerViewBase;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.WidgetConstants;
import com.tencent.mtt.miniqb.utils.UiUtils;

public class RecentFilesPageView extends QBFrameLayout {

	private static final int defaultHeight = UiUtils.dipToPx(64f);

	RecyclerListView listView = null;
	RecentFileAdapter adapter = null;

	FileReaderView host = null;
	DefaultTitleBar header = null;
	UpgradeBannerView upgradeBanner = null;

	String upgradeLabel = "升级";

	public RecentFilesPageView(Context context, FileReaderView host) {
		super(context);
		this.host = host;
		this.initViews();
	}

	private void initViews() {
		this.applyBackgroundIds(WidgetConstants.NONE, "theme_func_content_bkg_normal");
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// The header takes the host's title height, the same value that is used for the list's top
		// inset.
		header = new DefaultTitleBar(this.getContext(), host.getTitleHeight());
		header.setTitleHeight(host.getTitleHeight());
		header.setTitle("最近打开文件");
		header.setBackClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				host.hideOverlay();
			}
		});
		header.setMenuButton(false, null);
		addView(header);

		// Read once while the view is built; changing the switch later neither adds nor removes
		// the banner.
		boolean hasUpgradeBanner = FeatureSwitches.getInstance(this.getContext()).isUpgradeEnabled();
		listView = new RecyclerListView(this.getContext(), false, false);
		adapter = new RecentFileAdapter(listView, host);
		listView.setListAdapter(adapter);
		listView.setLoadingMoreEnabled(false);
		listView.setDividerEnabled(true);
		RecyclerViewBase.DividerInfo divider = new RecyclerViewBase.DividerInfo(1, "theme_common_color_item_line", UiUtils.dipToPx(24f), 0);
		listView.setDividerInfo(divider);

		LayoutParams listParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listParam.topMargin = host.getTitleHeight();
		// For example, with a title height of 48px the list spans from 48px below the top to 48px
		// above the bottom, leaving room for the banner strip.
		listParam.bottomMargin = hasUpgradeBanner ? host.getTitleHeight() : 0;
		addView(listView, listParam);

		if(hasUpgradeBanner) {
			LayoutParams upgradeBannerParam = new LayoutParams(LayoutParams.MATCH_PARENT, host.getTitleHeight());
			upgradeBannerParam.gravity = Gravity.BOTTOM;

			// After its children it draws a 2px grey line along its top edge as a divider above
			// the banner.
			QBFrameLayout upgradeBannerWrapper = new QBFrameLayout(this.getContext()) {
				Paint paint = new Paint();
				@Override
				protected void dispatchDraw(Canvas canvas) {
					super.dispatchDraw(canvas);
					paint.setStrokeWidth(2);
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(Color.GRAY);
					canvas.drawLine(0, 0, this.getWidth(), 0, paint);
				}
			};
			upgradeBannerWrapper.setBackgroundColor(Color.WHITE);
			addView(upgradeBannerWrapper, upgradeBannerParam);

			String[] bannerTips = new String[] {
				"升级QQ浏览器，立即查看。"
			};

			Drawable downloadBg = ResourceLoader.getDrawable("filereader_unsupport_downloadqb_banner");

			upgradeBanner = new UpgradeBannerView(this.getContext());
			upgradeBanner.setTitle("升级文件服务，查看全部文件");

			upgradeBanner.setContent("", "",
					bannerTips, downloadBg,
					UiUtils.dipToPx(30f), UiUtils.dipToPx(24f), UiUtils.dipToPx(6f), UiUtils.dipToPx(43f), UiUtils.dipToPx(76f), -1, UiUtils.dipToPx(264f),
					false, false, null, null);

			upgradeBanner.initLayout();
			LayoutParams bannerParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			upgradeBannerWrapper.addView(upgradeBanner, bannerParam);

			Bundle upgradeBannerStatData = UpgradeMenuView.createStatBundle(
					MiniQbController.fileReaderPosId,
					"MiniQB", "0505");
			// The banner is wired to the host's install listener, the install action is set and
			// the banner is shown only when the stat bundle is non-null; otherwise the wrapper
			// stays an empty white strip that still takes its space.
			if(upgradeBannerStatData != null) {
				upgradeBanner.setInstallListener(host.getInstallListener());
				host.setInstallAction(1);
				upgradeBanner.setStatInfo(upgradeBannerStatData, "AHNG78", "AHNG79", "AHNG77", null);
				upgradeBanner.show();
			}
		}
	}

	public void release() {
		if(upgradeBanner != null) {
			upgradeBanner.release();
		}
	}
}
