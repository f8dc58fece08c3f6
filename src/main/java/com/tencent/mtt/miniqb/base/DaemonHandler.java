/*
 * Owns one lazily created background HandlerThread for the whole process and queues Runnables onto
 * it through post. getInstance uses double-checked locking on a volatile field, so the thread is
 * started once.
 */
package com.tencent.mtt.miniqb.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

public class DaemonHandler {
    private static volatile DaemonHandler instance = null;
    private static Object lock = new Object();

    private Handler handler = null;
    public Looper looper = null;

    private DaemonHandler() {
        // The thread is never quit, so it lives as long as the process.
        HandlerThread thread = new HandlerThread("RoutineDaemon", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        // getLooper waits until the started thread has prepared its looper.
        this.looper = thread.getLooper();
        this.handler = new Handler(looper);
    }

    public static DaemonHandler getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DaemonHandler();
                }
            }
        }

        return instance;
    }

    public final boolean post(Runnable r) {
        return this.handler.post(r);
    }
}
