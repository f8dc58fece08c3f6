/*
 * Ties the mid page's lifetime to the host activity by listening to application-wide activity
 * callbacks. getInstance() builds a manager for the activity that MainWindowProvider currently
 * knows, and replaces it when that activity changes. When that activity is destroyed, the manager
 * removes itself, clears the shared instance and may close the mid page. Only the destroy callback
 * does any work.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tencent.mtt.miniqb.base.FeatureSwitches;
import com.tencent.mtt.miniqb.base.MiniQbController;

/**
 * Closes the mid page when its host activity is destroyed, if the opener allowed it and the
 * auto-destroy switch is on. getInstance() is null before a host activity is attached.
 */
public class AutoDestroyManager implements Application.ActivityLifecycleCallbacks {
    private static AutoDestroyManager instance = null;
    /**
     * The activity this instance watches; callbacks for any other activity are ignored.
     */
    private final Activity host;
    /**
     * Starts true for every new instance, so a permission set for one host activity is not carried
     * over to the next.
     */
    private boolean allowAutoDestroy = true;

    private AutoDestroyManager(Activity host) {
        this.host = host;
        // Registers at once, so the instance starts hearing lifecycle events as soon as it is
        // built.
        host.getApplication().registerActivityLifecycleCallbacks(this);
    }

    public static synchronized AutoDestroyManager getInstance() {
        Activity activity = MainWindowProvider.getInstance().getActivity();
        if (activity == null) {
            return null;
        }
        // A changed host gets a fresh manager. The old one is unregistered first so it no longer
        // reacts to activity events.
        if (instance == null || instance.host != activity) {
            if (instance != null) {
                instance.host.getApplication().unregisterActivityLifecycleCallbacks(instance);
            }
            instance = new AutoDestroyManager(activity);
        }
        return instance;
    }

    public void setAllowAutoDestroy(boolean allow) {
        allowAutoDestroy = allow;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == host) {
            // Unregisters before anything else, so this instance gets no further callbacks after
            // its host is gone.
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            // Uses the same class lock as the synchronized getInstance(). It clears the field only
            // if no newer manager for another activity has already replaced this one.
            synchronized (AutoDestroyManager.class) {
                if (instance == this) {
                    instance = null;
                }
            }
            // Both the opener's flag and the auto-destroy switch must allow it; otherwise the page
            // stays open after the activity is destroyed.
            if (allowAutoDestroy && FeatureSwitches.getInstance(activity).isAutoDestroyEnabled()) {
                MiniQbController.getInstance().hideMidPage(true);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
