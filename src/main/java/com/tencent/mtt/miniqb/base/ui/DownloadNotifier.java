/*
 * Observes download tasks through DownloadEventDispatcher, which it joins once, when the single
 * instance is created. It passes pause and completion events to registered page listeners. The
 * released flag silences all listeners; adding a listener or a new task turns it off again.
 */
package com.tencent.mtt.miniqb.base.ui;

import com.tbscommonbasemodule.tencent.task.core.base.Task;
import com.tbscommonbasemodule.tencent.task.core.base.TaskObserver;
import com.tencent.mtt.miniqb.download.engine.core.task.impl.model.DownloadEventDispatcher;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the page when downloads were paused (by DownloadManager on a network change) or, while it is
 * hidden in the background, when one finished.
 */
public class DownloadNotifier implements TaskObserver {
    public interface Listener {
        void onDownloadPaused();

        void onDownloadFinished();

        boolean isShowing();
    }

    private static DownloadNotifier instance;
    /**
     * Copy-on-write, so listeners can be added or removed from other threads, or from inside a
     * callback, while an event is being sent.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    /**
     * Volatile, so a value written on one thread is seen by the threads that deliver download
     * events.
     */
    private volatile boolean released = false;

    public static synchronized DownloadNotifier getInstance() {
        if (instance == null) {
            instance = new DownloadNotifier();
            // Happens only on first creation, so the dispatcher never gets the notifier twice.
            DownloadEventDispatcher.getInstance().addListener(instance);
        }
        return instance;
    }

    public void addListener(Listener l) {
        // Adding the same listener twice keeps a single entry, so it is never told twice about one
        // event.
        listeners.addIfAbsent(l);
        released = false;
    }

    public void removeListener(Listener l) {
        listeners.remove(l);
    }

    /** A released notifier tells nobody until a listener is added again. */
    public void setReleased(boolean released) {
        this.released = released;
    }

    public void reset() {
        // Drops every listener but leaves the released flag as it is.
        listeners.clear();
    }

    public void onTaskAdded() {
        released = false;
    }

    public void onTasksPaused() {
        if (!released) for (Listener l : listeners) l.onDownloadPaused();
    }

    @Override
    public void onTaskCompleted(Task task) {
        // Only listeners whose page is not showing hear about a finished download; a visible page
        // is skipped.
        if (!released) for (Listener l : listeners) if (!l.isShowing()) l.onDownloadFinished();
    }

    @Override
    public void onTaskCreated(Task task) {
    }

    @Override
    public void onTaskStarted(Task task) {
    }

    @Override
    public void onTaskProgress(Task task) {
    }

    @Override
    public void onTaskFailed(Task task) {
    }

    @Override
    public void onTaskExtEvent(Task task) {
    }
}
