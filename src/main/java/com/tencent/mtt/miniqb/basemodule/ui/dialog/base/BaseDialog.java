/*
 * Wraps an Android Dialog so that show and dismiss keep the shared DialogManager registry current
 * and never dismiss a window that is not attached. The attached flag is raised by show and by the
 * window attach callback, and lowered on detach.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

public class BaseDialog extends Dialog {
	protected boolean attached = false;

    public BaseDialog(Context context) {
		super(context);
	}
    
	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}
	
    /**
     * Unlike dismiss, this leaves the dialog registered in DialogManager.
     */
    public void safeDismiss(){
    	if(this.isAttached()){
	    	super.dismiss();
    	}    	
    }
	
	@Override
	public void cancel() {
		super.cancel();
		DialogManager.getInstance().removeDialog(this);
	}

	@Override
	public void dismiss() {
		if(this.isAttached()){
	        	super.dismiss();
		}
    	DialogManager.getInstance().removeDialog(this);
    }
	
	public boolean isAttached() {
		return attached;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
	}

    @Override
    public void show() {
        // If the window token is rejected, the dialog is neither marked attached nor registered.
        try {
            super.show();
            // The window is added to the window manager now, before its first layout attaches it.
            attached = true;
            DialogManager.getInstance().addDialog(this);
        } catch (WindowManager.BadTokenException exception) {

        }
    }

}
