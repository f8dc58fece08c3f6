/*
 * Static entry points over the single DownloadStore. Every lookup scans a fresh snapshot of the
 * store's task list, so callers can iterate while other threads add or remove tasks. The snapshot
 * copies the list but not the tasks, so a task found here is the live object, and changes to it
 * reach the table only through update.
 */
package com.tencent.mtt.miniqb.download.engine.manager;

import com.tencent.mtt.miniqb.download.engine.core.task.impl.model.DownloadTask;
import com.tencent.mtt.miniqb.download.engine.store.DownloadStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Static face of the task store: the engine's tasks, kept in SQLite.
 */
public class DownloadTaskStore {
    private static DownloadStore store() {
        return DownloadStore.getInstance(DownloadEngine.getContext());
    }

    /** A copy the caller may change. */
    public static List<DownloadTask> getAllTasks() {
        return store().getTasks();
    }

    /** Stores the task (giving it an id) and starts it. */
    public static void addTask(DownloadTask task) {
        // Adding first gives the task its row id, so the task already has that id when start runs.
        store().add(task);
        task.start();
    }

    public static void update(DownloadTask task) {
        // A task the store no longer holds, such as one already removed, is not written.
        store().save(task);
    }

    public static void removeTask(DownloadTask task) {
        store().remove(task);
    }

    public static DownloadTask getTask(int id) {
        for (DownloadTask t : store().getTasks()) {
            if (t.getTaskId() == id) {
                return t;
            }
        }
        return null;
    }

    public static DownloadTask findRunningTaskByUrl(String url) {
        for (DownloadTask t : getDownloadingTasks()) {
            // url must not be null, because equals is called on it.
            if (url.equals(t.getUrl())) {
                return t;
            }
        }
        return null;
    }

    public static DownloadTask findTaskByUrl(String url) {
        for (DownloadTask t : store().getTasks()) {
            // A null url matches no task, because equals(null) is false.
            if (t.getUrl() != null && t.getUrl().equals(url)) {
                return t;
            }
        }
        return null;
    }

    /** 1: downloading or waiting, 2: paused, 0: otherwise (or unknown). */
    public static int getTaskState(int id) {
        DownloadTask t = getTask(id);
        if (t == null) {
            return 0;
        }
        if (t.isRunning()) {
            return 1;
        }
        int s = t.getStatus();
        // Any other status gives 0, the same as an unknown id, so callers cannot tell the two
        // apart.
        return s == DownloadTask.STATUS_PAUSED || s == DownloadTask.STATUS_INTERRUPTED ? 2 : 0;
    }

    /** The tasks not yet completed. */
    public static List<DownloadTask> getActiveTasks() {
        List<DownloadTask> list = new ArrayList<DownloadTask>();
        for (DownloadTask t : store().getTasks()) {
            if (!t.isCompleted()) {
                list.add(t);
            }
        }
        return list;
    }

    /** The tasks downloading or waiting to; never null. */
    public static List<DownloadTask> getDownloadingTasks() {
        List<DownloadTask> list = new ArrayList<DownloadTask>();
        for (DownloadTask t : store().getTasks()) {
            if (t.isRunning()) {
                list.add(t);
            }
        }
        return list;
    }
}
