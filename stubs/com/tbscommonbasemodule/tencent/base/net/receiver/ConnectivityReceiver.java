// Stand-in for the base library's connectivity broadcast receiver: one receiver for
// CONNECTIVITY_ACTION that hands each broadcast to its listeners.
package com.tbscommonbasemodule.tencent.base.net.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectivityReceiver extends BroadcastReceiver {
    private static ConnectivityReceiver instance;
    private final CopyOnWriteArrayList<ConnectivityListener> listeners = new CopyOnWriteArrayList<>();
    private boolean registered = false;

    public static synchronized ConnectivityReceiver getInstance() {
        if (instance == null) {
            instance = new ConnectivityReceiver();
        }
        return instance;
    }

    public void addListener(ConnectivityListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void register(Context context) {
        if (!registered && context != null) {
            context.getApplicationContext().registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    /** Drops the listeners as well; a null context only drops them. */
    public synchronized void unregister(Context context) {
        listeners.clear();
        if (registered && context != null) {
            try {
                context.getApplicationContext().unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
            }
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for (ConnectivityListener l : listeners) {
            l.onReceive(intent);
        }
    }
}
