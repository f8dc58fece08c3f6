/*
 * A white vertical panel holding one single-line keyword field with margins on every side. The
 * owner calls prepare when the page opens, routes Back to handleBack and calls destroy on leaving,
 * which closes the soft keyboard.
 */
package com.tencent.mtt.filereader;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.utils.UiUtils;

/**
 * The search page (id 103) of the reader: a keyword field. Back first clears the field, then
 * leaves the page.
 */
public class SearchPanel extends LinearLayout {
	private final EditText input;

	public SearchPanel(Context context, Dialog host) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.WHITE);
		input = new EditText(context);
		input.setSingleLine(true);
		input.setHint("搜索");
		// The same 16 dp margin is converted to pixels once and used on all four sides.
		int margin = UiUtils.dipToPx(16f);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(margin, margin, margin, margin);
		addView(input, lp);
	}

	public void prepare() {
		// Each opening starts from an empty field that has the focus.
		input.setText("");
		input.requestFocus();
	}

	public boolean handleBack() {
		// Returns true when Back was used up here to clear the text, and false when the caller
		// should leave the page.
		if (input.getText().length() > 0) {
			input.setText("");
			return true;
		}
		return false;
	}

	public void destroy() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// The field's window token picks the window whose keyboard is hidden, and 0 passes no
			// extra flags.
			imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
		}
	}
}
