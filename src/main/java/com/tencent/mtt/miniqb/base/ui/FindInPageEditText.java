/*
 * Adds no behaviour to EditText; only the constructor that takes a Context is provided.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;
import android.widget.EditText;

/**
 * The text field of the find-in-page bar.
 */
public class FindInPageEditText extends EditText {
    public FindInPageEditText(Context context) {
        super(context);
    }
}
