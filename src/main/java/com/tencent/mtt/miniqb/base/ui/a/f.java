package com.tencent.mtt.miniqb.base.ui.a;

import android.content.Context;
import android.widget.EditText;

/**
 * The text field of the find-in-page bar.
 */
public class f extends EditText {
    public f(Context context) {
        super(context);
    }
}
