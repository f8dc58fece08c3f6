/*
 * Holds the task table's column definitions and turns a task into a row by delegating to
 * DownloadTask.toContentValues.
 */
package com.tencent.mtt.miniqb.download.engine.core.common.utils;

import android.content.ContentValues;

import com.tencent.mtt.miniqb.download.engine.core.task.impl.model.DownloadTask;

/**
 * The task table's columns, and a task as a row of it.
 */
public class TaskValuesConverter {
    /**
     * Names must match the keys in DownloadTask.toContentValues and fromCursor, so a new field
     * needs all three changed; booleans are stored as INTEGER 0 or 1.
     */
    public static final String COLUMNS_SQL = "id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, file_name TEXT, "
            + "folder TEXT, downloaded INTEGER, total INTEGER, status INTEGER, error_code INTEGER, flags INTEGER, "
            + "visible INTEGER, description TEXT, mime_type TEXT, task_type INTEGER, source INTEGER, "
            + "create_time INTEGER, package_name TEXT, referer TEXT, icon_url TEXT, extra_info TEXT, "
            + "stat_info TEXT, app_info TEXT, version_name TEXT, real_url TEXT, post_data TEXT, cookie TEXT, "
            + "silent INTEGER, installed INTEGER, paused_by_system INTEGER";

    public static ContentValues toContentValues(DownloadTask task) {
        return task.toContentValues();
    }
}
