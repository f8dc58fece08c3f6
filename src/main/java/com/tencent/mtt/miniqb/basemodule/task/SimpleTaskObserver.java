/*
 * Base class with empty callbacks; subclasses override only the outcome they need, success or
 * failure.
 */
package com.tencent.mtt.miniqb.basemodule.task;

import com.tbscommonbasemodule.tencent.a.a.a.a;

/**
 * Observer of a TaskEngine task: onTaskCompleted(task) when it succeeded, onTaskFailed(task) when it failed. Does nothing by default.
 */
public class SimpleTaskObserver {
    public void onTaskCompleted(a task) {
    }

    public void onTaskFailed(a task) {
    }
}
