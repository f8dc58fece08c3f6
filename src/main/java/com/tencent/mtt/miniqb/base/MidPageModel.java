/*
 * An immutable pair of the current page's url and title, set only at construction.
 */
package com.tencent.mtt.miniqb.base;

/**
 * What the open mid page shows: the current page's url and title.
 */
public class MidPageModel {
    public final String url;
    public final String title;

    public MidPageModel(String url, String title) {
        this.url = url;
        this.title = title;
    }
}
