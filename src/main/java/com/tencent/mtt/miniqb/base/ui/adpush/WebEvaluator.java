/*
 * A callback that takes a script in the form of a javascript: URL.
 */
package com.tencent.mtt.miniqb.base.ui.adpush;

/**
 * 执行脚本：JsMiniQBExtensions 把回调脚本（"javascript:(fn).call(this, ...)"）交给推送气泡的 WebEvaluator 执行。
 */
public interface WebEvaluator {
    void evaluate(String javascriptUrl);
}
