/*
 * Lists the store's active download tasks whose Wi-Fi-only flag equals the argument.
 */
package com.tencent.mtt.miniqb.download.core.task;

import com.tencent.mtt.miniqb.download.engine.core.task.impl.model.DownloadTask;
import com.tencent.mtt.miniqb.download.engine.manager.DownloadTaskStore;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskManager {
    /** The unfinished tasks whose Wi-Fi-only setting is wifiOnly. */
    public static List<DownloadTask> getUnfinishedTasks(boolean wifiOnly) {
        // A new list is built on each call, so callers may change it freely; its order follows the
        // store's.
        List<DownloadTask> list = new ArrayList<DownloadTask>();
        for (DownloadTask t : DownloadTaskStore.getActiveTasks()) {
            if (t.isWifiOnly() == wifiOnly) {
                list.add(t);
            }
        }
        return list;
    }
}
