/*
 * Holds pages as FrameLayout children and shows only the one at index current. snapTo moves that
 * index one step, re-runs layoutPages to set visibilities and notifies the PageChangeListener
 * before and after the change. The addView and removeView overrides shift current so that the same
 * page stays shown when children are added or removed.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.uifw2.base.ui.widget.PageChangeListener;

/**
 * A pager: each child is a page and only the current one is shown. Snapping moves one page and
 * tells the listener.
 */
public class ContentContainer extends FrameLayout {
	private int current = 0;
	private PageChangeListener listener;

	public ContentContainer(Context context) {
		super(context);
	}

	/** The pages move only by snapping; the reader turns dragging off, so there is none to turn on. */
	public void setDragEnabled(boolean enabled) {
	}

	public void setPageChangeListener(PageChangeListener listener) {
		this.listener = listener;
	}

	public View getCurrentPage() {
		// Null when there are no children.
		return current < getChildCount() ? getChildAt(current) : null;
	}

	public void layoutPages() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == current ? View.VISIBLE : View.GONE);
		}
	}

	public void snapToNext(boolean animate) {
		snapTo(current + 1, animate);
	}

	public void snapToPrevious(boolean animate) {
		snapTo(current - 1, animate);
	}

	private void snapTo(int page, boolean animate) {
		// Snapping past either end is ignored, and the listener hears nothing.
		if (page < 0 || page >= getChildCount()) {
			return;
		}
		int diff = page - current;
		if (listener != null) {
			listener.onScrollStart();
		}
		current = page;
		layoutPages();
		if (animate) {
			View view = getCurrentPage();
			// The new page starts one width away on the side it comes from (diff 1 puts it to the
			// right) and slides to 0.
			view.setTranslationX(diff * getWidth());
			view.animate().translationX(0).setDuration(250);
		}
		if (listener != null) {
			listener.onPageChanged(diff, animate);
		}
	}

	/** A page inserted at or before the current one keeps the current page in view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Index -1, the append that addView(View) uses, leaves current alone, and so does the very
		// first child added at 0. Example: with current at 2, inserting at 1 makes current 3.
		if (index >= 0 && index <= current && getChildCount() > 0) {
			current++;
		}
		super.addView(child, index, params);
		layoutPages();
	}

	@Override
	public void removeView(View view) {
		int index = indexOfChild(view);
		if (index >= 0 && index < current) {
			current--;
		}
		super.removeView(view);
		// Removing the last child would give -1; the clamp keeps current at 0.
		current = Math.max(0, Math.min(current, getChildCount() - 1));
		layoutPages();
	}
}
