/*
 * Fans each task event out to every registered TaskObserver, in registration order and on the
 * thread that raised the event.
 */
package com.tencent.mtt.miniqb.download.engine.core.task.impl.model;

import com.tbscommonbasemodule.tencent.task.core.base.Task;
import com.tbscommonbasemodule.tencent.task.core.base.TaskObserver;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands every task event to the registered observers (DownloadManager among them).
 */
public class DownloadEventDispatcher implements TaskObserver {
    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final DownloadEventDispatcher instance = new DownloadEventDispatcher();
    /**
     * Iteration runs over a snapshot, so an observer may add or remove observers during a
     * callback; addIfAbsent keeps one observer from being called twice.
     */
    private final CopyOnWriteArrayList<TaskObserver> listeners = new CopyOnWriteArrayList<TaskObserver>();

    public static DownloadEventDispatcher getInstance() {
        return instance;
    }

    public void addListener(TaskObserver listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(TaskObserver listener) {
        listeners.remove(listener);
    }

    @Override
    public void onTaskCreated(Task task) {
        // An observer that throws stops delivery to the observers after it, and the exception
        // reaches the task that raised the event.
        for (TaskObserver l : listeners) l.onTaskCreated(task);
    }

    @Override
    public void onTaskStarted(Task task) {
        for (TaskObserver l : listeners) l.onTaskStarted(task);
    }

    @Override
    public void onTaskProgress(Task task) {
        for (TaskObserver l : listeners) l.onTaskProgress(task);
    }

    @Override
    public void onTaskCompleted(Task task) {
        for (TaskObserver l : listeners) l.onTaskCompleted(task);
    }

    @Override
    public void onTaskFailed(Task task) {
        for (TaskObserver l : listeners) l.onTaskFailed(task);
    }

    @Override
    public void onTaskExtEvent(Task task) {
        for (TaskObserver l : listeners) l.onTaskExtEvent(task);
    }
}
