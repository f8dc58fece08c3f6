/*
 * Turns the query part of a URL string into a map through android.net.Uri.
 */
package com.tencent.mtt.miniqb.utils;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Query parameters of a URL.
 */
public class UrlParamUtils {
    /** Name to decoded value; the first value of a repeated name wins. Never null. */
    public static Map<String, String> parseQuery(String url) {
        Map<String, String> params = new HashMap<String, String>();
        if (url == null) {
            return params;
        }
        Uri uri = Uri.parse(url);
        // Opaque URIs (a scheme not followed by a slash) have no query that Uri can read, and
        // getQueryParameterNames throws on them, so they return the empty map.
        if (uri.isOpaque()) {
            return params;
        }
        for (String name : uri.getQueryParameterNames()) {
            // getQueryParameter returns the first decoded value, so ?a=1&a=2 maps a to 1.
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }
}
