/*
 * Reduces a URL to its lower-cased host, or lower-cases a string that is already a bare host;
 * empty input gives null.
 */
package com.tencent.mtt.miniqb.basemodule.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Host part of a URL, lower-cased; a bare host is returned as it is.
 */
public class HostUtils {
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Only strings containing "://" are parsed as URLs; anything else, such as "Host/path", is
        // returned whole, lower-cased as "host/path".
        String host = url.contains("://") ? Uri.parse(url).getHost() : url;
        return host == null ? null : host.toLowerCase();
    }
}
