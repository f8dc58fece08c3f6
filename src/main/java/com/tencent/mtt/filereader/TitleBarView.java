/*
 * A fixed-height top bar built from three text views layered in a FrameLayout: back on the left, a
 * title in the middle and a menu button on the right. Colours are read from ReaderStyle once, at
 * construction. The height is remembered so that hiding can slide the bar up by exactly its own
 * height, and the two anchor methods give screen points for placing a popup below the menu button.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.utils.UiUtils;

/**
 * The reader's top bar: back on the left, the title in the middle, the menu button on the right,
 * coloured from ReaderStyle.topBarColor. Hidden bars slide up out of sight.
 */
public class TitleBarView extends FrameLayout {
	private final TextView backButton;
	private final TextView titleView;
	private final TextView menuButton;
	private int barHeight;

	public TitleBarView(Context context, int height) {
		super(context);
		barHeight = height;
		// The layout params set here are the ones that setTitleHeight later reads and changes.
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.TOP));
		setBackgroundColor(ReaderStyle.topBarColor);
		// The bar and text colours are fixed at construction, so a later change to
		// ReaderStyle.topBarColor does not recolour an existing bar.
		int textColor = ReaderStyle.textColorOn(ReaderStyle.topBarColor);
		backButton = addText("返回", textColor, Gravity.LEFT | Gravity.CENTER_VERTICAL);
		titleView = addText("", textColor, Gravity.CENTER);
		titleView.setSingleLine(true);
		// The 64 dp side padding keeps a long title clear of the back and menu buttons at the
		// edges.
		titleView.setPadding(UiUtils.dipToPx(64f), 0, UiUtils.dipToPx(64f), 0);
		menuButton = addText("\u22ef", textColor, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// The menu button starts hidden until setMenuButton shows it.
		menuButton.setVisibility(View.GONE);
	}

	private TextView addText(String text, int color, int gravity) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setTextColor(color);
		view.setTextSize(16);
		view.setGravity(Gravity.CENTER);
		view.setPadding(UiUtils.dipToPx(16f), 0, UiUtils.dipToPx(16f), 0);
		// Only the centred title spans the full width; the side buttons wrap their text, and all
		// of them fill the bar's height.
		addView(view, new FrameLayout.LayoutParams(gravity == Gravity.CENTER ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
		return view;
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setTitleHeight(int height) {
		// barHeight is updated together with the layout, so a later hide slides the bar up by the
		// new height.
		barHeight = height;
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = height;
		setLayoutParams(lp);
	}

	/**
	 * Another name for setTitleHeight.
	 */
	public void updateBarHeight(int height) {
		setTitleHeight(height);
	}

	public void setBackClickListener(View.OnClickListener listener) {
		backButton.setOnClickListener(listener);
	}

	public void setMenuButton(boolean visible, View.OnClickListener listener) {
		menuButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		// The listener is set even when the button is hidden.
		menuButton.setOnClickListener(listener);
	}

	/** The right edge of the menu button, in screen coordinates. */
	public int getMenuAnchorX() {
		int[] location = new int[2];
		menuButton.getLocationOnScreen(location);
		return location[0] + menuButton.getWidth();
	}

	/** The bottom edge of the bar, in screen coordinates. */
	public int getMenuAnchorY() {
		int[] location = new int[2];
		getLocationOnScreen(location);
		return location[1] + getHeight();
	}

	public void setBarState(boolean visible, boolean animate) {
		// The bar is shown at offset 0 and hidden at minus its height, so a 48 px bar moves to -48
		// and ends just above its own top edge.
		float target = visible ? 0 : -barHeight;
		// Any running slide is stopped first, so an earlier animation cannot finish after the new
		// state and override it.
		animate().cancel();
		if (animate) {
			animate().translationY(target).setDuration(200);
		} else {
			setTranslationY(target);
		}
	}
}
