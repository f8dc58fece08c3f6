/*
 * Holds two fixed hint strings and a test for full-browser apk links.
 */
package com.tencent.mtt.miniqb.base.ui.bubble;

/**
 * Texts of the hint bubble, and the pages that offer the full browser for download.
 */
public class BubbleTexts {
    public static final String HINT_NOT_INSTALLED = "用专业版浏览器打开，浏览更流畅";
    public static final String HINT_INSTALLED = "专业版浏览器已安装，点击直接打开";

    /** The url is lower case already: apk links of the full browser app (package com.tencent.mtt). */
    public static boolean isQbDownloadUrl(String lowerCaseUrl) {
        if (lowerCaseUrl == null) {
            return false;
        }
        String path = lowerCaseUrl.split("[?#]", 2)[0];
        return path.endsWith(".apk") && (path.contains("com.tencent.mtt") || path.contains("/mtt"));
    }
}
