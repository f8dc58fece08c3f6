/*
 * Replaces the base initViews with a dark variant that has the same structure: title bar slots 1,
 * 2 and 4, a hidden right button and the outline list with this view as the adapter listener. It
 * uses fixed dark colours, its own back icons and label colour keys, and the back button has no
 * left margin. The base constructor calls initViews, so this override runs inside super(context,
 * listener), after the base fields are initialised. onSkinChanged is overridden with an empty
 * body, so the base class's reaction to a skin change does not run for this view.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;
import com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview.RecyclerListView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ImageTextButton;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.TitleBar;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.WidgetConstants;

/**
 * Description: 微信样式的PDF目录页面<br>
 */
public class WechatOutlineMenuView extends OutlineMenuView {

	public WechatOutlineMenuView(Context context, OnJumpListener listener) {
		super(context, listener);
	}

	@Override
	public void onSkinChanged(){
		
	}

	@Override
	public void initViews() {
		this.setOrientation(LinearLayout.VERTICAL);

		this.setBackgroundIds(WidgetConstants.NONE, "theme_func_content_bkg_normal");

		// Set before the title bar is built, so its divider draws in this grey instead of the
		// theme colour read in the field initializer.
		lineColor = 0xff555555;
		titleBar = new TitleBar(context) {
			@Override
			public void dispatchDraw(Canvas canvas) {
				super.dispatchDraw(canvas);

				paint.setColor(lineColor);
				paint.setStrokeWidth(2);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawLine(0, this.getHeight() - 1, this.getWidth(), this.getHeight() - 1, paint);
			}
		};
		// Sets the background directly with a fixed dark colour, where the base class uses white.
		titleBar.setBackgroundColor(0xff363a3d);

		titleBar.setPadding(0, 0, 0, 0);
		titleBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, titleBarHeight));

		backButton = new ImageTextButton(context, 1);
		// Gives separate normal and pressed icons, unlike the base class's single normal icon.
		backButton.setPressedIconIds("reader_topbar_back_wechat", "reader_titlebar_back_mask", 
				"reader_topbar_back_pressed_wechat", "reader_titlebar_back_mask_pressed",
				WidgetConstants.NONE, 255);
		backButton.setLabel(ResourceLoader.getString("novel_bookschapter_content"));
		backButton.setLabelSize(ResourceLoader.getDimension("textsize_16"));
		backButton.setIconSpacing(ResourceLoader.getDimensionPixelSize("novel_bookshelf_titlebar_image_margin_text"));
		// The height is fixed to titleBarHeight and the left margin is 0, so the button sits flush
		// with the bar's edge.
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, titleBarHeight);
		layoutParam.leftMargin = 0;
		backButton.setLayoutParams(layoutParam);
		// A click reaches the inherited onClick, which reports an exit with jumppage false and
		// progress -1.
		backButton.setOnClickListener(this);
		backButton.setLabelColorKeys("reader_titlebar_title_wechat", "reader_titlebar_title_wechat");
		titleBar.setItemView(backButton, 1);

		titleView = new ThemeTextView(context);
		titleView.setText(ResourceLoader.getString("novel_bookschapter_title"));
		titleView.setTextColorKey("reader_titlebar_title_wechat");
		titleView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, titleBarHeight));
		titleView.setTextSize(ResourceLoader.getDimension("textsize_20"));
		titleView.setGravity( Gravity.CENTER);
		titleBar.setItemView(titleView, 2);

		// Only a placeholder: it is made INVISIBLE below, just as in the base class.
		ImageTextButton rightButton = new ImageTextButton(context, 1);
		rightButton.setIcon("x5_midpage_update_qb_back_normal");
		rightButton.setLabel(ResourceLoader.getString("novel_personalcenter_page_title"));
		rightButton.setLabelSize(ResourceLoader.getDimension("textsize_16"));
		LinearLayout.LayoutParams rightParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rightParam.rightMargin = margin;
		rightButton.setLayoutParams(rightParam);
		rightButton.setLabelColorKeys("novel_nav_personcenter_text_normarl", "novel_nav_bookchapter_title_text_pressed");
		rightButton.setVisibility(View.INVISIBLE);
		titleBar.setItemView(rightButton, 4);


		LayoutParams titleBarParam = new LayoutParams(LayoutParams.MATCH_PARENT, titleBarHeight);
		addView(titleBar, titleBarParam);

		// The list and adapter are built exactly as in the base class, because the inherited
		// setOutlines and selectCurrentOutline rely on outlineAdapter and outlineList.
		outlineList = new RecyclerListView(context, false, false);
		outlineList.setLoadingMoreEnabled(false);
		outlineAdapter = new OutlineAdapter(context, outlineList);
		outlineList.setListAdapter(outlineAdapter);
		outlineAdapter.setListener(this);
		LayoutParams pdfParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(outlineList, pdfParam);
	}

}
