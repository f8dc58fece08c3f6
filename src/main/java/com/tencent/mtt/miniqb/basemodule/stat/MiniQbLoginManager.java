/*
 * Holds the entry position id and url of the current opening in a lazily created singleton;
 * reportOpen replaces both, release clears them, and both run under the instance lock.
 */
package com.tencent.mtt.miniqb.basemodule.stat;

/**
 * The open session of the mini browser: where it was opened from and with which url. The
 * session ends when the window is torn down.
 */
public class MiniQbLoginManager {
    private static MiniQbLoginManager instance = null;
    private String positionId = null;
    private String url = null;

    public static synchronized MiniQbLoginManager getInstance() {
        if (instance == null) {
            instance = new MiniQbLoginManager();
        }
        return instance;
    }

    /**
     * A new open overwrites the previous one; only one session is kept.
     */
    public synchronized void reportOpen(String posId, String openUrl) {
        positionId = posId;
        url = openUrl;
    }

    public synchronized void release() {
        positionId = null;
        url = null;
    }
}
