/*
 * A TitleBarView built with the given height, adding nothing of its own.
 */
package com.tencent.mtt.filereader;

import android.content.Context;

/**
 * The title bar of the reader and of its overlay pages.
 */
public class DefaultTitleBar extends TitleBarView {
	public DefaultTitleBar(Context context, int height) {
		super(context, height);
	}
}
