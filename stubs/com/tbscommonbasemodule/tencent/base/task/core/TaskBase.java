// Stand-in for the outside base library's task base class (com.tbscommonbasemodule.tencent.base.task.core).
package com.tbscommonbasemodule.tencent.base.task.core;

public class TaskBase {
}
