// Stand-in for the outside base library's task listener (com.tbscommonbasemodule.tencent.base.task.core).
// One hierarchy with tencent.task.core.base: a TaskListener is a TaskObserver, so it can be registered
// wherever a TaskObserver is taken; the observer events map onto the listener's.
package com.tbscommonbasemodule.tencent.base.task.core;

import com.tbscommonbasemodule.tencent.task.core.base.Task;
import com.tbscommonbasemodule.tencent.task.core.base.TaskObserver;

public interface TaskListener extends TaskObserver {
    void onTaskAdded(TaskBase task);

    void onTaskProgress(TaskBase task);

    void onTaskRemoved(TaskBase task);

    void onTaskUpdated(TaskBase task);

    void onTaskFailed(TaskBase task);

    void onTaskFinished(TaskBase task);

    default void onTaskCreated(Task task) { onTaskAdded(task); }

    default void onTaskStarted(Task task) { onTaskUpdated(task); }

    default void onTaskProgress(Task task) { onTaskProgress((TaskBase) task); }

    default void onTaskCompleted(Task task) { onTaskFinished(task); }

    default void onTaskFailed(Task task) { onTaskFailed((TaskBase) task); }

    default void onTaskExtEvent(Task task) { onTaskUpdated(task); }
}
