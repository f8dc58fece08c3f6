/*
 * Holds the process-wide context and a lazily built pool of worker threads, and loads the task
 * store when initialised. init must run before any store or database access, because both read
 * getContext() and the store keeps the first context it is given.
 */
package com.tencent.mtt.miniqb.download.engine.manager;

import android.content.Context;

import com.tencent.mtt.miniqb.download.engine.store.DownloadStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The download engine: its context, the worker threads the tasks run on, and the task store.
 */
public class DownloadEngine {
    private static Context appContext;
    private static ExecutorService executor;

    public static synchronized void init(Context context) {
        // Keeps the application context when there is one, so a static field does not hold on to a
        // short-lived context.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        DownloadStore.getInstance(appContext).load();
    }

    public static Context getContext() {
        return appContext;
    }

    public static synchronized void execute(Runnable r) {
        // The pool is created on first use, and all tasks share its three threads, so a fourth
        // task waits in the pool's queue.
        if (executor == null) {
            executor = Executors.newFixedThreadPool(3);
        }
        executor.execute(r);
    }
}
