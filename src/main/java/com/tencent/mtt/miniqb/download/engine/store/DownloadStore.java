/*
 * Keeps the tasks in a list in memory that mirrors the task table. The table is read once, and
 * every add, save and remove writes through to it immediately. Instance methods lock on the store,
 * and getTasks hands out copies, so readers never see the list in the middle of a change. The
 * single instance keeps the context from its first getInstance call; release drops the instance,
 * so a later call builds and loads a new one.
 */
package com.tencent.mtt.miniqb.download.engine.store;

import android.content.Context;
import android.database.Cursor;

import com.tencent.mtt.miniqb.download.engine.core.common.utils.TaskValuesConverter;
import com.tencent.mtt.miniqb.download.engine.core.task.impl.model.DownloadTask;
import com.tencent.mtt.miniqb.download.engine.manager.db.DownloadDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The tasks in memory, loaded from and written through to the task table.
 */
public class DownloadStore {
    private static DownloadStore instance;
    private final Context context;
    private final List<DownloadTask> tasks = new ArrayList<DownloadTask>();
    private boolean loaded = false;

    private DownloadStore(Context context) {
        this.context = context;
    }

    public static synchronized DownloadStore getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadStore(context);
        }
        return instance;
    }

    /** Stops the running tasks (kept as interrupted), forgets the tasks and closes the database. */
    public static synchronized void release() {
        if (instance != null) {
            for (DownloadTask t : instance.getTasks()) {
                if (t.isRunning()) {
                    t.performAction(DownloadTask.ACTION_PAUSE);
                }
            }
            instance = null;
        }
        DownloadDbHelper.release();
    }

    /** Reads the task table once; a task that was downloading comes back interrupted. */
    public synchronized void load() {
        if (loaded) {
            return;
        }
        // The flag is set before reading, so load runs at most once per instance, even if the read
        // throws part way.
        loaded = true;
        Cursor c = DownloadDbHelper.getInstance().queryTasks();
        try {
            while (c.moveToNext()) {
                DownloadTask t = DownloadTask.fromCursor(context, c);
                if (t.isRunning()) {
                    // No thread runs any task right after loading, so a stored running status
                    // would be stale.
                    t.taskStatus = DownloadTask.STATUS_INTERRUPTED;
                }
                tasks.add(t);
            }
        } finally {
            c.close();
        }
    }

    public synchronized List<DownloadTask> getTasks() {
        load();
        return new ArrayList<DownloadTask>(tasks);
    }

    public synchronized void add(DownloadTask task) {
        load();
        // Inserts first to get the row id, narrowed to int; if the insert fails, the task's id
        // becomes -1.
        task.setTaskId((int) DownloadDbHelper.getInstance().insertTask(TaskValuesConverter.toContentValues(task)));
        tasks.add(task);
    }

    public synchronized void save(DownloadTask task) {
        // Only tasks held in the list are written; for any other task the table is left unchanged.
        if (tasks.contains(task)) {
            DownloadDbHelper.getInstance().updateTask(task.getTaskId(), TaskValuesConverter.toContentValues(task));
        }
    }

    public synchronized void remove(DownloadTask task) {
        tasks.remove(task);
        // Deletes the row by id even when the task was not in the list.
        DownloadDbHelper.getInstance().deleteTask(task.getTaskId());
    }
}
