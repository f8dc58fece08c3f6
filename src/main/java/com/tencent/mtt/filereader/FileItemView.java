/*
 * A recent-files row built in two steps. setItemType and setItemFlags must come before initLayout,
 * which creates the badge, the name and, for type 1, the detail view. setFileInfo and refreshView
 * then fill them in. refreshView does nothing until both a file and a layout exist.
 */
package com.tencent.mtt.filereader;

import android.app.Dialog;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.utils.UiUtils;

import java.io.File;

/**
 * One 64dp row of the recent-files list: an extension badge, the file name and, for item type 1,
 * a detail line. Item flag 4 adds the size and 8 the time it was opened.
 */
public class FileItemView extends LinearLayout {
	private byte itemType = 0;
	private byte itemFlags = 0;
	private final int nameLines;
	private FSFileInfo fileInfo;
	private TextView badge;
	private TextView nameView;
	private TextView detailView;

	public FileItemView(Dialog host, int nameLines) {
		super(host.getContext());
		this.nameLines = nameLines;
	}

	public void setItemType(byte type) {
		itemType = type;
	}

	public void setItemFlags(byte[] flags) {
		itemFlags = 0;
		for (byte flag : flags) {
			// Flags combine by OR: {4, 8} gives 12, which shows both the size and the time.
			itemFlags |= flag;
		}
	}

	public void initLayout() {
		removeAllViews();
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int margin = UiUtils.dipToPx(16f);
		setPadding(margin, 0, margin, 0);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dipToPx(64f)));
		badge = new TextView(getContext());
		badge.setGravity(Gravity.CENTER);
		badge.setTextColor(Color.WHITE);
		badge.setTextSize(11);
		badge.setBackgroundColor(0xff4c9afa);
		int size = UiUtils.dipToPx(36f);
		addView(badge, new LinearLayout.LayoutParams(size, size));
		LinearLayout texts = new LinearLayout(getContext());
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(margin, 0, 0, 0);
		nameView = new TextView(getContext());
		nameView.setTextSize(15);
		nameView.setTextColor(0xff333333);
		nameView.setMaxLines(nameLines);
		texts.addView(nameView);
		// A type change made after initLayout only takes effect at the next initLayout.
		if (itemType == 1) {
			detailView = new TextView(getContext());
			detailView.setTextSize(12);
			detailView.setTextColor(Color.GRAY);
			texts.addView(detailView);
		}
		addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
	}

	public void setFileInfo(FSFileInfo info) {
		fileInfo = info;
	}

	public void refreshView() {
		if (fileInfo == null || nameView == null) {
			return;
		}
		File file = new File(fileInfo.filePath);
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// The badge shows the text after the last dot, upper-cased: "notes.v2.txt" gives "TXT". A
		// name without a dot gets an empty badge.
		badge.setText(dot >= 0 ? name.substring(dot + 1).toUpperCase() : "");
		nameView.setText(name);
		if (detailView != null) {
			StringBuilder detail = new StringBuilder();
			if ((itemFlags & 4) != 0) {
				// file.length() is 0 when the file no longer exists, so the size then reads as
				// zero.
				detail.append(Formatter.formatFileSize(getContext(), file.length()));
			}
			// An openTime of 0 or less leaves the time out.
			if ((itemFlags & 8) != 0 && fileInfo.openTime > 0) {
				// Two spaces separate the size and the time only when both are present.
				detail.append(detail.length() > 0 ? "  " : "").append(
						DateFormat.format("yyyy-MM-dd HH:mm", fileInfo.openTime));
			}
			detailView.setText(detail);
		}
	}
}
