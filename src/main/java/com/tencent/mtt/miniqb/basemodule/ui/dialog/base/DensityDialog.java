/*
 * Base for untitled Theme.Dialog dialogs that build their content in initContent and size it with
 * dpToPx, which scales by a display density read once and shared by every subclass.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog.base;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public abstract class DensityDialog extends BaseDialog {
    /**
     * Set theme style to Theme.Dialog
     * 
     * @param context
     */
    public DensityDialog(Context context) {
        super(context, android.R.style.Theme_Dialog);
        initDensity(context.getApplicationContext());
    }

    private void initDensity(Context context) {
        if (density < 0) {
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            density = displayMetrics.density;
        }
    }

    public abstract void initContent();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before initContent, since Android refuses window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initContent();
    }

    private static float density = -1;

    /**
     * Rounds half up for positive values: density 1.5 and 3 dp give 4.5 + 0.5 = 5 px.
     */
    public int dpToPx(float dp) {
        return (int)(density * dp + 0.5f);
    }

}
