/*
 * Builds a PDF outline panel: a title bar sits above a scrolling outline list, and navigation goes
 * back to an OnJumpListener. The constructor stores the context and listener before calling
 * initViews, because the views are built from the context field and subclasses replace initViews.
 * setOutlines hands the entries to the OutlineAdapter, refreshes it and then scrolls to the entry
 * flagged as current. The back button's click and jumpToPage both call onJump with seq 0 and a
 * Bundle. A "jumppage" of true with a progress value asks for a jump, while false with progress -1
 * only leaves the panel.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.external.reader.PDFOutlineData;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;
import com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview.RecyclerListView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ImageTextButton;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.TitleBar;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.WidgetConstants;
import com.tencent.mtt.miniqb.utils.UiUtils;

import java.util.ArrayList;

/**
 * Description: PDF目录页面<br>
 */
public class OutlineMenuView extends QBLinearLayout implements View.OnClickListener {
	/**
	 * Read once when the class loads; it sets the height of the title bar and of its title view,
	 * and also the back button height in the subclass.
	 */
	public static final int titleBarHeight = ResourceLoader.getDimensionPixelSize("common_function_window_titlebar_height");

	protected Context context = null;
	protected TitleBar titleBar = null;
	protected ImageTextButton backButton = null;
	protected ThemeTextView titleView = null;

	protected RecyclerListView outlineList = null;

	protected OutlineAdapter outlineAdapter = null;

	/**
	 * A 16dp inset that goes on the left of the back button and on the right of the hidden right
	 * button.
	 */
	protected final int margin = UiUtils.dipToPx(16f);
	
	protected int statusBarHeight = DeviceUtils.getStatusBarHeight();
	
	/**
	 * Calls from this class always pass seq 0, so receivers tell a jump from a plain exit by the
	 * "jumppage" and "progress" extras.
	 */
	public interface OnJumpListener {
		public void onJump(int seq, Bundle extras);
	}

	boolean expanded = false;

	/**
	 * One Paint is shared by the title bar's draw override and reset on every frame, so nothing is
	 * allocated while drawing.
	 */
	Paint paint = new Paint();
	/**
	 * Colour of the title bar's bottom divider; the subclass overwrites it before building its
	 * title bar, and that assignment wins over this initializer.
	 */
	int lineColor = ResourceLoader.getColor("theme_reader_popup_item_line_normal");

	OnJumpListener listener = null;

	public OutlineMenuView(Context context, OnJumpListener listener) {
		super(context);

		this.context = context;

		this.listener = listener;

		initViews();
	}
	
	/**
	 * Picks the row to scroll to. If no entry is flagged it stays 0, so the first row is chosen;
	 * if several are flagged the loop keeps going and the last one wins, e.g. flags at 2 and 5
	 * give 5.
	 */
	private void selectCurrentOutline(ArrayList<PDFOutlineData> outlines) {
		int selection = 0;

		for(PDFOutlineData outline : outlines) {
			if(outline.isCurrOutline()) {
				selection = outlines.indexOf(outline);
			}
		}
		
		// For an empty list the default 0 fails 0 < 0, so no selection is made.
		if(selection >= 0 && selection < outlines.size()) {
			outlineList.setSelectionIndex(selection);
		}
	}

	public void initViews() {
		this.setOrientation(LinearLayout.VERTICAL);

		this.setBackgroundIds(WidgetConstants.NONE, "theme_func_content_bkg_normal");

		// The divider is drawn after the children so it lies on top of them, as a 2px stroke at
		// height - 1 along the bottom edge.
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
		// Has to come after titleBar is assigned, or the null check in setTitleBarColor would skip
		// the colour.
		this.setTitleBarColor(Color.WHITE);

		titleBar.setPadding(0, 0, 0, 0);
		titleBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, titleBarHeight));

		// Clicks on the back button go to this view's onClick, which reports an exit with jumppage
		// false.
		backButton = new ImageTextButton(context, 1);
		backButton.setIconIds("x5_midpage_filereader_exit_normal", "reader_titlebar_back_mask", WidgetConstants.NONE, "reader_titlebar_back_mask_pressed", WidgetConstants.NONE, 255);
		backButton.setLabel(ResourceLoader.getString("novel_bookschapter_content"));
		backButton.setLabelSize(ResourceLoader.getDimension("textsize_16"));
		backButton.setIconSpacing(ResourceLoader.getDimensionPixelSize("novel_bookshelf_titlebar_image_margin_text"));
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		layoutParam.leftMargin = margin;
		backButton.setLayoutParams(layoutParam);
		backButton.setOnClickListener(this);
		backButton.setLabelColorKeys("reader_titlebar_title", "reader_titlebar_title");
		// Slots 1, 2 and 4 hold the left button, the centred title and the right button.
		titleBar.setItemView(backButton, 1);

		titleView = new ThemeTextView(context);
		titleView.setText(ResourceLoader.getString("novel_bookschapter_title"));
		titleView.setTextColorKey("reader_titlebar_title");
		titleView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, titleBarHeight));
		titleView.setTextSize(ResourceLoader.getDimension("textsize_20"));
		titleView.setGravity( Gravity.CENTER);
		titleBar.setItemView(titleView, 2);

		ImageTextButton rightButton = new ImageTextButton(context, 1);
		rightButton.setIcon("x5_midpage_update_qb_back_normal");
		rightButton.setLabel(ResourceLoader.getString("novel_personalcenter_page_title"));
		rightButton.setLabelSize(ResourceLoader.getDimension("textsize_16"));
		LinearLayout.LayoutParams rightParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rightParam.rightMargin = margin;
		rightButton.setLayoutParams(rightParam);
		rightButton.setLabelColorKeys("novel_nav_personcenter_text_normarl", "novel_nav_bookchapter_title_text_pressed");
		// INVISIBLE still takes its layout space, unlike GONE, so the placeholder keeps its width
		// in the bar.
		rightButton.setVisibility(View.INVISIBLE);
		titleBar.setItemView(rightButton, 4);


		LayoutParams titleBarParam = new LayoutParams(LayoutParams.MATCH_PARENT, titleBarHeight);
		addView(titleBar, titleBarParam);

		outlineList = new RecyclerListView(context, false, false);
		outlineList.setLoadingMoreEnabled(false);
		outlineAdapter = new OutlineAdapter(context, outlineList);
		outlineList.setListAdapter(outlineAdapter);
		// The adapter gets this view as its listener, so any callbacks from rows arrive here.
		outlineAdapter.setListener(this);
		LayoutParams pdfParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(outlineList, pdfParam);
		
	}
	
	public void setTitleBarColor(int color) {
		if(titleBar != null) {
			titleBar.setBackgroundColor(color);
		}
	}

	/**
	 * outlines must not be null, because selectCurrentOutline iterates over it. Selection runs
	 * after notifyDataChanged so the index refers to the new rows.
	 */
	public void setOutlines(ArrayList<PDFOutlineData> outlines) {
		this.outlineAdapter.setOutlines(outlines);
		outlineAdapter.notifyDataChanged();
		selectCurrentOutline(outlines);
	}
	
	/**
	 * Does nothing without a listener. Otherwise it sends jumppage true with the given progress.
	 */
	public void jumpToPage(int progress) {
		if(listener != null) {
			Bundle extras = new Bundle();
			extras.putBoolean("jumppage", true);
			extras.putInt("progress", progress);
			listener.onJump(0, extras);
		}
	}

	@Override
	public void onClick(View v) {
		if(listener != null) {
			Bundle extras = new Bundle();
			extras.putBoolean("jumppage", false);
			extras.putInt("progress", -1);
			listener.onJump(0, extras);
		}
	}
	
}
