package com.tencent.mtt.miniqb.base.ui.adpush;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

/**
 * 在推送气泡的网页中执行脚本。
 * Runs a "javascript:..." URL (as JsMiniQBExtensions.callJs builds it) in the bubble's web view, on the main thread.
 */
public class WebEvaluator {
    private static final String JS_SCHEME = "javascript:";
    private final WebView webView;

    public WebEvaluator(WebView webView) {
        this.webView = webView;
    }

    public void evaluate(String javascriptUrl) {
        if (webView == null || javascriptUrl == null) {
            return;
        }
        final String script = javascriptUrl.startsWith(JS_SCHEME)
                ? javascriptUrl.substring(JS_SCHEME.length()) : javascriptUrl;
        Runnable run = new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            new Handler(Looper.getMainLooper()).post(run);
        }
    }
}
