// Stand-in for the outside base library's task observer (com.tbscommonbasemodule.tencent.task.core.base).
package com.tbscommonbasemodule.tencent.task.core.base;

public interface TaskObserver {
    void onTaskCreated(Task task);

    void onTaskStarted(Task task);

    void onTaskProgress(Task task);

    void onTaskCompleted(Task task);

    void onTaskFailed(Task task);

    void onTaskExtEvent(Task task);
}
