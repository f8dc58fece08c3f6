// Stand-in for the outside base library's task (com.tbscommonbasemodule.tencent.task.core.base.Task).
package com.tbscommonbasemodule.tencent.task.core.base;

import com.tbscommonbasemodule.tencent.base.task.core.TaskBase;

public class Task extends TaskBase {
    /** The task's status code; the download engine defines the values. */
    public volatile int taskStatus;
}
