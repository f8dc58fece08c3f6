// Stand-in for the outside base library's LoginUtils: the account type the host app logs in with.
package com.tbscommonbasemodule.tencent.common.utils;

import android.content.Context;

public class LoginUtils {
	/**
	 * 2 for the chat host (an account of com.tencent.mm), 1 for the QQ hosts, 0 for any other host.
	 */
	public static int getLoginType(Context context) {
		String pkg = context == null ? "" : context.getPackageName();
		if ("com.tencent.mm".equals(pkg)) {
			return 2;
		}
		if ("com.tencent.mobileqq".equals(pkg) || "com.qzone".equals(pkg)) {
			return 1;
		}
		return 0;
	}
}
