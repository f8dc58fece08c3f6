// Stand-in for the outside base library's text-measuring helper (obfuscated name y): the member this project calls.
package com.tbscommonbasemodule.tencent.common.utils;

import android.graphics.Paint;

public class y {
    /** The width in px of text drawn at textSizePx. */
    public static int a(String text, int textSizePx) {
        Paint paint = new Paint();
        paint.setTextSize(textSizePx);
        return (int) Math.ceil(paint.measureText(text));
    }
}
