/*
 * Keeps a lazily created process-wide list of shown BaseDialogs, fed by their show and trimmed by
 * dismiss and cancel, so dialogs can be dismissed together.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog.base;

import android.content.Context;

import java.util.Vector;

public class DialogManager {

	private Vector<BaseDialog> dialogs = new Vector<BaseDialog>();
	private static DialogManager instance = null;

	public static DialogManager getInstance(){
		if(instance == null){
			instance = new DialogManager();
		}
		return instance;
	}
	
	/**
	 * Dismisses only dialogs sharing the given application context, yet drops every dialog from
	 * tracking and discards this instance; the next getInstance creates a fresh manager.
	 */
	public void dismissForContext(Context context){
		Vector<BaseDialog> dismissDialogs = new Vector<BaseDialog>();
		for(BaseDialog dialog : dialogs){
			if(dialog != null){
				dismissDialogs.add(dialog);
				if(context != null && dialog.getContext() != null
						&& context.getApplicationContext() == dialog.getContext().getApplicationContext()){
					dialog.safeDismiss();
				}
			}
		}
		dialogs.removeAll(dismissDialogs);
		dialogs.clear();
		dialogs = null;
		instance = null;
	}
	
	public void addDialog(BaseDialog dialog){
        if (dialog != null)
            dialogs.add(dialog);
	}

	public void removeDialog(BaseDialog dialog){
		if(dialog != null) {
		    dialogs.remove(dialog);
		}
	}
	
}
