// Stand-in for the outside base library's obfuscated launcher (com.tbscommonbasemodule.tencent.common.utils.m):
// b(...) hands a download to the full browser app by an intent.
package com.tbscommonbasemodule.tencent.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class m {
    static final String QB_PACKAGE = "com.tencent.mtt";

    public static boolean b(Context context, boolean newTask, String pageUrl, String url, String mimeType,
                            String fileName, String referer, String channel, String callerPackage, String posId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(QB_PACKAGE);
        intent.putExtra("pageUrl", pageUrl);
        intent.putExtra("fileName", fileName);
        intent.putExtra("referer", referer);
        intent.putExtra("ChannelID", channel);
        intent.putExtra("PosID", posId);
        intent.putExtra("caller", callerPackage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
