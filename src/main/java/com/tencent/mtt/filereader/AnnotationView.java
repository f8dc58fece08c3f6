/*
 * Shows a title and a note editor for the file at the front of ReaderSessionManager's recent list.
 * The note is loaded from ReaderPrefs when the view is built and written back when it leaves the
 * window. The key fixed at construction therefore decides which file the note belongs to, even if
 * the list changes while the page is open.
 */
package com.tencent.mtt.filereader;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.utils.UiUtils;

import java.util.ArrayList;

/**
 * The annotation page (id 106): a note on the document last opened, kept in ReaderPrefs under
 * "annotation_" + path and saved when the page goes away.
 */
public class AnnotationView extends LinearLayout {
	private final EditText note;
	private final String key;

	public AnnotationView(Context context, Dialog host) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.WHITE);
		ArrayList<FSFileInfo> files = ReaderSessionManager.getInstance().getRecentFiles();
		// With no recent files, key stays null: the editor opens empty and nothing is ever saved.
		key = files.isEmpty() ? null : "annotation_" + files.get(0).filePath;
		int margin = UiUtils.dipToPx(16f);
		TextView title = new TextView(context);
		title.setText("文档批注");
		title.setTextSize(16);
		title.setTextColor(0xff333333);
		title.setPadding(margin, margin, margin, 0);
		addView(title);
		note = new EditText(context);
		note.setGravity(Gravity.TOP);
		note.setHint("添加批注");
		if (key != null) {
			note.setText(ReaderPrefs.getInstance().getString(key, ""));
		}
		// A height of 0 with weight 1 lets the editor take all the height left under the title.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
		lp.setMargins(margin, margin, margin, margin);
		addView(note, lp);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (key != null) {
			// The text is stored even when empty, so clearing it erases the saved note.
			ReaderPrefs.getInstance().putString(key, note.getText().toString());
		}
	}
}
