/*
 * A Switch that tells its OnToggleListener whenever toggle() runs, which happens on a click, but
 * stays silent on setChecked.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.Switch;

/**
 * An on/off switch. Only a toggle by the user reaches the listener, not setChecked.
 */
public class ToggleSwitch extends Switch {
    public interface OnToggleListener {
        void onWifiToggled(View v, boolean isOn);
    }

    private OnToggleListener listener;

    public ToggleSwitch(Context context) {
        super(context);
    }

    public void setOnToggleListener(OnToggleListener listener) {
        this.listener = listener;
    }

    @Override
    public void toggle() {
        super.toggle();
        // This runs after super.toggle, so isChecked already gives the new state.
        if (listener != null) {
            listener.onWifiToggled(this, isChecked());
        }
    }
}
