/*
 * An UpgradeMenuView used inline on the recent-files page, whose methods forward under the names
 * that page calls to the parent's configure, registerDownloadListener, setDownloadParams,
 * bindUpgradeAction and refreshState. It also holds a fallback title that setContent uses when it
 * is given none.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.miniqb.base.ui.menu.UpgradeMenuView;
import com.tencent.mtt.miniqb.download.business.upgrade.DownloadLauncher;
import com.tencent.mtt.miniqb.download.business.upgrade.DownloadParams;

/**
 * The upgrade panel shown inline at the bottom of the recent-files page: an UpgradeMenuView under
 * the names that page uses, which follows the download once laid out.
 */
public class UpgradeBannerView extends UpgradeMenuView {
	/**
	 * The fallback title starts empty and takes effect only if setTitle runs before setContent.
	 */
	private String bannerTitle = "";

	public UpgradeBannerView(Context context) {
		super(context);
	}

	public void setTitle(String title) {
		bannerTitle = title;
	}

	/**
	 * UpgradeMenuView.configure; an empty title takes the one given to setTitle.
	 */
	public void setContent(String title, String subtitle, String[] tips, Drawable icon,
			int subtitleTopMargin, int subtitleBottomMargin, int tipTopMargin,
			int buttonTopMargin, int buttonBottomMargin, int iconWidth, int extraHeight,
			boolean showWifiOption, boolean autoDownload, DownloadLauncher launcher, Intent intent) {
		// TextUtils.isEmpty is true for both null and "", so either one takes the stored banner
		// title, and every other argument is passed through in the same order.
		configure(TextUtils.isEmpty(title) ? bannerTitle : title, subtitle, tips, icon,
				subtitleTopMargin, subtitleBottomMargin, tipTopMargin, buttonTopMargin,
				buttonBottomMargin, iconWidth, extraHeight, showWifiOption, autoDownload, launcher,
				intent);
	}

	public void initLayout() {
		// Registers the download listener once the view is laid out; this is the step that lets
		// the banner follow the download.
		registerDownloadListener();
	}

	public void setInstallListener(DownloadParams params) {
		setDownloadParams(params);
	}

	public void setStatInfo(Bundle bundle, String url, String fileName,
			String clickDownloadStat, String clickActiveStat) {
		bindUpgradeAction(bundle, url, fileName, clickDownloadStat, clickActiveStat);
	}

	public void show() {
		// The state is brought up to date before the view becomes visible, so it does not first
		// appear with old content.
		refreshState();
		setVisibility(View.VISIBLE);
	}
}
