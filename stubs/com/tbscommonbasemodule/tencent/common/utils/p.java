// Stand-in for the outside base library's obfuscated check (com.tbscommonbasemodule.tencent.common.utils.p):
// c(context) tells whether the full browser app can take a download (it has an activity for web links).
package com.tbscommonbasemodule.tencent.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class p {
    public static boolean c(Context context) {
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        intent.setPackage(m.QB_PACKAGE);
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }
}
