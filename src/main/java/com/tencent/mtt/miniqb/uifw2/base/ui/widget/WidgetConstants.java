/*
 * Holds the image id the widgets treat as no image, which makes them fall back to their colour
 * key.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

public class WidgetConstants {
    /** No image resource: the widget uses its colour key instead. */
    public static final int NONE = 0;
}
