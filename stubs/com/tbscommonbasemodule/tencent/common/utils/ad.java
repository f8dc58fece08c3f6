// Stand-in for the outside base library's obfuscated URL helper (com.tbscommonbasemodule.tencent.common.utils.ad):
// a(url, contentDisposition, mimeType) guesses a file name.
package com.tbscommonbasemodule.tencent.common.utils;

import android.webkit.URLUtil;

public class ad {
    public static String a(String url, String contentDisposition, String mimeType) {
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }
}
