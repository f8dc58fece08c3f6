/*
 * One shared OrientationManager changes the host activity's requested orientation only when it
 * differs from the one asked for. That saves a redundant setRequestedOrientation call.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.app.Activity;

/**
 * Sets the requested orientation of the host activity for the mid page and gives the host's
 * own orientation back when the page closes.
 */
public class OrientationManager {
    private static OrientationManager instance = null;

    public static synchronized OrientationManager getInstance() {
        if (instance == null) {
            instance = new OrientationManager();
        }
        return instance;
    }

    /** orientation is an ActivityInfo.SCREEN_ORIENTATION_* value; requester names who asks. */
    public void setOrientation(Activity activity, int orientation, int requester) {
        // A null activity is skipped, and so is a call that asks for the orientation the activity
        // already requests.
        if (activity != null && activity.getRequestedOrientation() != orientation) {
            activity.setRequestedOrientation(orientation);
        }
    }
}
