/*
 * One eagerly created engine hands every task to a fixed pool of two threads, so at most two tasks
 * run at once and the rest wait in order.
 */
package com.tencent.mtt.miniqb.basemodule.task;

import com.tbscommonbasemodule.tencent.a.a.a.a;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs small background tasks (icon requests) on a worker pool. */
public class TaskEngine {
    private static final TaskEngine instance = new TaskEngine();
    private final ExecutorService pool = Executors.newFixedThreadPool(2);

    public static TaskEngine getInstance() {
        return instance;
    }

    public void addTask(a task) {
        pool.execute(task);
    }
}
