package com.tencent.mtt.miniqb.basemodule.task;

import com.tbscommonbasemodule.tencent.a.a.a.a;

/**
 * Observer of a TaskEngine task: d(task) when it succeeded, e(task) when it failed. Does nothing by default.
 */
public class SimpleTaskObserver {
    public void d(a task) {
    }

    public void e(a task) {
    }
}
