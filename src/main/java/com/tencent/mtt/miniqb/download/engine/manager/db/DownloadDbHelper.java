/*
 * Owns the SQLite file, whose two tables are built from the same column list. One table holds live
 * tasks, which DownloadStore reads and writes through the id-based helpers; the other holds
 * history rows, which cleanup prunes. One instance is shared through getInstance, which opens with
 * DownloadEngine's context; release closes it, and the next getInstance opens a fresh one.
 */
package com.tencent.mtt.miniqb.download.engine.manager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.mtt.miniqb.download.engine.core.common.utils.TaskValuesConverter;
import com.tencent.mtt.miniqb.download.engine.manager.DownloadEngine;

import java.io.File;

/**
 * The download database: "download_task" holds the engine's tasks, "download" the finished-download history.
 */
public class DownloadDbHelper extends SQLiteOpenHelper {
    public static final String TABLE_TASK = "download_task";
    public static final String TABLE_HISTORY = "download";
    private static DownloadDbHelper instance;

    private DownloadDbHelper(Context context) {
        // The database file and its tables are made on the first getWritableDatabase or
        // getReadableDatabase call, not here.
        super(context, "miniqb_download.db", null, 1);
    }

    public static synchronized DownloadDbHelper getInstance() {
        if (instance == null) {
            instance = new DownloadDbHelper(DownloadEngine.getContext());
        }
        return instance;
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_TASK + " (" + TaskValuesConverter.COLUMNS_SQL + ")");
        db.execSQL("CREATE TABLE " + TABLE_HISTORY + " (" + TaskValuesConverter.COLUMNS_SQL + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long insert(String table, ContentValues values) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return getWritableDatabase().insert(table, null, values);
    }

    /** Inserts a task row without an id and returns the new id. */
    public long insertTask(ContentValues values) {
        // Removes the key from the caller's values, so the row gets no id from them; the returned
        // row id becomes the task's id in DownloadStore.add.
        values.remove("id");
        return insert(TABLE_TASK, values);
    }

    public void updateTask(int id, ContentValues values) {
        getWritableDatabase().update(TABLE_TASK, values, "id=?", new String[]{String.valueOf(id)});
    }

    public void deleteTask(int id) {
        getWritableDatabase().delete(TABLE_TASK, "id=?", new String[]{String.valueOf(id)});
    }

    public Cursor queryTasks() {
        // Rows come in ascending id order, and the caller must close the cursor, as
        // DownloadStore.load does.
        return getReadableDatabase().query(TABLE_TASK, null, null, null, null, null, "id");
    }

    /** Drops the history rows whose file is gone. */
    public void cleanup() {
        SQLiteDatabase db = getWritableDatabase();
        // Indexes 0, 1 and 2 used below follow the order of this projection.
        Cursor c = db.query(TABLE_HISTORY, new String[]{"id", "folder", "file_name"}, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                // A row counts as gone when no file exists at its folder and file_name, for
                // example a file deleted outside the app.
                if (!new File(c.getString(1), c.getString(2)).exists()) {
                    db.delete(TABLE_HISTORY, "id=?", new String[]{String.valueOf(c.getInt(0))});
                }
            }
        } finally {
            c.close();
        }
    }
}
