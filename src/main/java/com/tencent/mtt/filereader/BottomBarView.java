/*
 * Builds the reader's bottom bar from an int of button bits and forwards clicks, long clicks,
 * show/hide and slide animations to one BottomBarListener. setButtonFlags and
 * showFullscreenButtons only store flags; the buttons are rebuilt from them on refresh. refresh
 * also reapplies the disabled bits that setButtonState keeps separately. Hiding moves the bar down
 * by barHeight through translationY.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.utils.UiUtils;

/**
 * The reader's bottom bar: the find button, then one button for each flag bit set
 * (4 and 512 reading mode, 8 fullscreen, 1024 page view, 2048 edit). The bit is the button id.
 */
public class BottomBarView extends LinearLayout {
	public interface BottomBarListener {
		void onShow();

		void onButtonLongClick(int id);

		void onFindClicked();

		void onButtonClick(int id);

		void onHide();

		void onAnimationStart();

		void onAnimationEnd();

		void onDestroy();
	}

	static final int[] BUTTON_IDS = { 4, 8, 512, 1024, 2048 };
	/**
	 * Matched to BUTTON_IDS by index. Ids 4 and 512 share a label, so flags with both bits set
	 * show two buttons with the same text.
	 */
	static final String[] BUTTON_LABELS = { "阅读模式", "全屏", "阅读模式", "页面", "编辑" };

	private int buttonFlags = 0;
	private int disabledFlags = 0;
	private int barHeight = UiUtils.dipToPx(48f);
	private BottomBarListener listener = null;

	public BottomBarView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundColor(ReaderStyle.topBarColor);
	}

	public void setListener(BottomBarListener listener) {
		this.listener = listener;
	}

	public void setButtonFlags(int flags) {
		buttonFlags = flags;
	}

	/** In fullscreen only the find button stays. */
	public void showFullscreenButtons() {
		buttonFlags = 0;
	}

	public void refresh() {
		removeAllViews();
		addButton(0, "查找");
		// Buttons follow the order of BUTTON_IDS, not the order of the bits: flags 12 (4|8) give
		// find, 阅读模式, 全屏.
		for (int i = 0; i < BUTTON_IDS.length; i++) {
			if ((buttonFlags & BUTTON_IDS[i]) != 0) {
				addButton(BUTTON_IDS[i], BUTTON_LABELS[i]);
			}
		}
	}

	private void addButton(final int id, String label) {
		TextView button = new TextView(getContext());
		// The find button gets no id, so findViewById cannot reach it, and (disabledFlags & 0) is
		// always 0: it is always enabled.
		button.setId(id == 0 ? View.NO_ID : id);
		button.setText(label);
		button.setTextSize(14);
		button.setTextColor(ReaderStyle.textColorOn(ReaderStyle.topBarColor));
		button.setGravity(Gravity.CENTER);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener == null) {
					return;
				}
				if (id == 0) {
					listener.onFindClicked();
				} else {
					listener.onButtonClick(id);
				}
			}
		});
		button.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (listener != null && id != 0) {
					listener.onButtonLongClick(id);
				}
				// Returning false for the find button leaves its long press unconsumed.
				return id != 0;
			}
		});
		addView(button, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		applyState(button, id);
	}

	public void setButtonState(int id, boolean enabled) {
		// The bit is kept even when the button is not shown, so the next refresh applies it.
		// Example: setButtonState(8, false) sets bit 8, and the fullscreen button comes back at
		// 0.4 alpha.
		disabledFlags = enabled ? disabledFlags & ~id : disabledFlags | id;
		View button = findViewById(id);
		if (button != null) {
			applyState(button, id);
		}
	}

	private void applyState(View button, int id) {
		boolean enabled = (disabledFlags & id) == 0;
		button.setEnabled(enabled);
		button.setAlpha(enabled ? 1f : 0.4f);
	}

	public int getBarHeight() {
		return barHeight;
	}

	public void updateBarHeight(int height) {
		barHeight = height;
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Before the bar has layout params, only barHeight is stored; setBarState still uses it as
		// the hidden offset.
		if (lp != null) {
			lp.height = height;
			setLayoutParams(lp);
		}
	}

	/** Hidden bars slide down out of sight. */
	public void setBarState(final boolean visible, boolean animate) {
		float target = visible ? 0 : barHeight;
		// Cancelling first lets a newer call replace a slide that is still running instead of both
		// animating.
		animate().cancel();
		if (animate) {
			animate().translationY(target).setDuration(200).withStartAction(new Runnable() {
				public void run() {
					if (listener != null) {
						listener.onAnimationStart();
					}
				}
			}).withEndAction(new Runnable() {
				public void run() {
					if (listener != null) {
						listener.onAnimationEnd();
					}
				}
			});
		} else {
			setTranslationY(target);
		}
		// onShow and onHide are sent at once, before an animated slide has finished; the slide's
		// start and end are reported separately.
		if (listener != null) {
			if (visible) {
				listener.onShow();
			} else {
				listener.onHide();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (listener != null) {
			listener.onDestroy();
		}
	}
}
