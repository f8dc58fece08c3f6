/*
 * Classifies a URL as an internal page by its scheme prefix or by one of two fixed path endings.
 */
package com.tencent.mtt.miniqb.base.ui.page;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Tells the browser's own pages (the home page, blank and placeholder pages) from web pages. On
 * such a page the toolbar's button 12 shows the label below (a drawable name), its night form in
 * night mode.
 */
public class SpecialPageHelper {
    public static String defaultLabel = "x5_midpage_toolbar_home_normal";
    public static String nightLabel = "x5_midpage_toolbar_home_night";

    public static boolean isSpecialPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Locale.ROOT keeps case mapping independent of the device language; the endings are
        // tested on the whole string, so a query after simple_page.html fails the match.
        String u = url.toLowerCase(Locale.ROOT);
        return u.startsWith("miniqb://") || u.startsWith("about:")
                || u.endsWith("/tes/simple_page.html") || u.endsWith("/tes/simple_qb_page.html");
    }
}
