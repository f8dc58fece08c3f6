/*
 * Shows a strip with a 2px grey border on top and a 48dp row holding a logo and two text labels;
 * tapping the row asks the FileReaderView to start its download-and-install flow. While the strip
 * is attached to a window, downloadListener is registered with the DownloadManager2 singleton, and
 * its progress callbacks update progress and request a redraw. dispatchDraw paints a white
 * background, then a cyan fill sized by progress, then the children on top. setExposed reports a
 * stat event only when the exposed flag changes from false to true.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.base.MiniQbController;
import com.tencent.mtt.miniqb.base.FeatureSwitches;
import com.tencent.mtt.miniqb.base.ui.menu.UpgradeMenuView;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;
import com.tencent.mtt.miniqb.basemodule.stat.StatManager;
import com.tencent.mtt.miniqb.download.business.upgrade.DownloadListener2;
import com.tencent.mtt.miniqb.download.business.upgrade.DownloadManager2;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.miniqb.utils.UiUtils;

public class ProgressUpgradeView extends LinearLayout {
	/**
	 * A percentage. The fill width is width * progress / 100, so a 720px view at 25 fills 180px.
	 * It is only read when the view draws; downloadListener writes it.
	 */
	public float progress = 0;
	/**
	 * May be null; the click handler checks it before starting the download.
	 */
	FileReaderView readerView = null;
	/**
	 * Remembers the last exposure state so repeated calls with the same value report nothing.
	 */
	boolean exposed = false;
	
	/**
	 * Reused by every dispatchDraw so drawing allocates nothing.
	 */
	Paint paint = new Paint();
	Rect progressRect = new Rect();

	public ProgressUpgradeView(Context context, FileReaderView readerView) {
		super(context);

		this.readerView = readerView;

		this.buildLayout();
	}

	void buildLayout() {
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		
		QBView border = new QBView(this.getContext());
		border.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 2));
		border.setBackgroundColor(Color.GRAY);
		// The LayoutParams passed to addView replace the ones set on the border just above, so
		// this 2px height is the one that applies.
		this.addView(border, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2));

		LinearLayout layout = new LinearLayout(this.getContext());
		// The row wraps its content, and the parent's CENTER_HORIZONTAL gravity centres it in the
		// strip.
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, UiUtils.dipToPx(48f)));
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		ImageView imageView = new ImageView(this.getContext());
		imageView.setImageDrawable(ResourceLoader.getDrawable("x5_logo_day"));
		imageView.setLayoutParams(new LinearLayout.LayoutParams(UiUtils.dipToPx(16f), UiUtils.dipToPx(16f)));
		layout.addView(imageView);

		QBLinearLayout label = new QBLinearLayout(this.getContext());
		label.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		param.leftMargin = UiUtils.dipToPx(8f);
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setLayoutParams(param);

		
		ThemeTextView leftText = new ThemeTextView(this.getContext());
		leftText.setGravity(Gravity.CENTER_VERTICAL);
		leftText.setText("QQ浏览器支持打开60余种文档格式，");
		leftText.setTextColor(Color.GRAY);
		leftText.setTextSize(ResourceLoader.getDimensionPixelSize("textsize_14"));

		label.addView(leftText);



		ThemeTextView link = new ThemeTextView(this.getContext());
		link.setGravity(Gravity.CENTER_VERTICAL);
		link.setText("立即升级");
		// An explicit opaque ARGB blue that sets the second label apart from the grey text before
		// it.
		link.setTextColor(0xff4c9afa);
		link.setTextSize(ResourceLoader.getDimensionPixelSize("textsize_14"));

		label.addView(link);

		layout.addView(label);
		// The tips text depends on XLSX edit support, read at click time. With a null readerView the
		// click only builds the data and does nothing else.
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String bannerTips = 
						FeatureSwitches.getInstance(getContext()).isEditButtonGrayEnabled() ?
						"46种文档格式全支持，压缩包轻松查看\nXLSX可编辑，手机快速修改\n查看全部手机文档，便捷分类":
						"46种文档格式全支持，压缩包轻松查看\n查看全部手机文档，便捷分类";
				// Stat data for the install flow, built from the file reader position id and fixed
				// codes.
				Bundle statData = UpgradeMenuView.createStatBundle(
						MiniQbController.fileReaderPosId,
						"MiniQB", "0506");

				FileReaderView.StatCodes statCodes = new FileReaderView.StatCodes("AHNG61", "AHNG62", "AHNG63");
				if(readerView != null) {
					readerView.startDownloadInstall(
							getContext(), "升级QQ浏览器，享受更多文件特权。", bannerTips, "升级",
							ResourceLoader.getDrawable("filereader_downloadqb_banner_small"),
							true, 0, statCodes, statData);
				}
			}
		});
		this.addView(layout);
	}
	
	// The reader's upgrade download listener: the package's progress fills the strip while it is shown.
	DownloadListener2 downloadListener = new DownloadListener2() {
		// postInvalidate can be called from any thread, so the redraw is queued whichever thread
		// the manager reports on.
		public void onDownloadProgress(boolean autoStart, int percent) {
			progress = percent;
			postInvalidate();
		}

		// No other callback touches progress, so after a failure or pause the fill stays at the
		// last reported percent.
		public void onDownloadSucess(boolean autoStart, String path, Bundle bundle) {
		}

		public void onDownloadFailed(boolean autoStart, Bundle bundle) {
		}

		public void onDownloadStart(boolean autoStart) {
		}

		public void onDownloadPause(boolean autoStart, int errorCode) {
		}

		// The percent given on resume is ignored; the fill changes only at the next progress
		// callback.
		public void onDownloadResume(boolean autoStart, int percent) {
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registering on attach and removing on detach keeps the singleton from holding this view
		// once it leaves the window.
		DownloadManager2.getInstance().addListener(downloadListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		DownloadManager2.getInstance().removeListener(downloadListener);
		super.onDetachedFromWindow();
	}

	public void setExposed(boolean exposed) {
		if(this.exposed != exposed) {
			this.exposed = exposed;
			if(this.exposed) {
				// Fires once for each false-to-true change, e.g. true, true, false, true reports
				// twice.
				StatManager.getInstance().reportEvent("AHNG60");
			}
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The percent is used as given, with no clamping: 0 gives an empty rect, and 100 fills the
		// whole width.
		canvas.drawColor(Color.WHITE);
		paint.setColor(Color.CYAN);
		paint.setStyle(Paint.Style.FILL);
		progressRect.top = 0;
		progressRect.left = 0;
		progressRect.bottom = this.getHeight();
		progressRect.right = (int)(this.getWidth() * (progress / 100f));
		canvas.drawRect(progressRect, paint);
		// Children are drawn last so the logo and labels sit over the fill.
		super.dispatchDraw(canvas);
	}
}
