// Stand-in for the outside base library's UrlUtils: URL kinds and file-name guessing, the
// members this project calls.
package com.tbscommonbasemodule.tencent.common.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {
    private static final Pattern DISPOSITION_FILENAME =
            Pattern.compile("filename\\*?=(?:UTF-8'')?\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

    private static boolean startsWith(String url, String prefix) {
        return url != null && url.toLowerCase(Locale.ROOT).startsWith(prefix);
    }

    public static boolean isTelUrl(String url) {
        return startsWith(url, "tel:");
    }

    public static boolean isDialUrl(String url) {
        return startsWith(url, "dial:") || startsWith(url, "wtai://wp/mc;");
    }

    public static boolean isMailUrl(String url) {
        return startsWith(url, "mailto:");
    }

    /** The address of a mailto: URL without its query, or null. */
    public static String getMailAddress(String url) {
        if (!isMailUrl(url)) {
            return null;
        }
        String address = url.substring("mailto:".length());
        int q = address.indexOf('?');
        if (q >= 0) {
            address = address.substring(0, q);
        }
        return address.length() == 0 ? null : address;
    }

    public static boolean isIntentUrl(String url) {
        return startsWith(url, "intent:");
    }

    public static boolean isWebUrl(String url) {
        return startsWith(url, "http://") || startsWith(url, "https://");
    }

    /** Web URLs and the mini browser's own pages (miniqb://home, ...). */
    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (isWebUrl(url)) {
            try {
                return !TextUtils.isEmpty(new URL(url).getHost());
            } catch (MalformedURLException e) {
                return false;
            }
        }
        return startsWith(url, "miniqb://") || startsWith(url, "qb://");
    }

    /** Local files and scripts are not opened as pages. */
    public static boolean isRestrictedUrl(String url) {
        return startsWith(url, "file:") || startsWith(url, "javascript:") || startsWith(url, "content:");
    }

    public static String normalizeUrl(String url) throws MalformedURLException {
        if (TextUtils.isEmpty(url)) {
            throw new MalformedURLException("empty url");
        }
        String s = url.trim();
        if (!s.contains("://")) {
            s = "http://" + s;
        }
        return new URL(s).toString();
    }

    /**
     * The file name from Content-Disposition, else the last path segment of the URL, else
     * "downloadfile"; an extension is added from the mime type when the name has none.
     */
    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        String name = null;
        if (!TextUtils.isEmpty(contentDisposition)) {
            Matcher m = DISPOSITION_FILENAME.matcher(contentDisposition);
            if (m.find()) {
                name = m.group(1).trim();
            }
        }
        if (TextUtils.isEmpty(name) && url != null) {
            String path = url;
            int cut = path.indexOf('?');
            if (cut >= 0) {
                path = path.substring(0, cut);
            }
            cut = path.indexOf('#');
            if (cut >= 0) {
                path = path.substring(0, cut);
            }
            int slash = path.lastIndexOf('/');
            if (slash >= 0 && slash < path.length() - 1 && path.indexOf("://") + 2 < slash) {
                name = path.substring(slash + 1);
            }
        }
        if (!TextUtils.isEmpty(name)) {
            try {
                name = URLDecoder.decode(name, "UTF-8");
            } catch (Exception e) {
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = "downloadfile";
        }
        if (name.indexOf('.') < 0 && !TextUtils.isEmpty(mimeType)) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (!TextUtils.isEmpty(ext)) {
                name = name + "." + ext;
            }
        }
        return name;
    }
}
