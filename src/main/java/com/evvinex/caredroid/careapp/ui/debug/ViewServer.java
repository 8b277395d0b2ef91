package com.evvinex.caredroid.careapp.ui.debug;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the windows (activities) the app shows and the one that has the focus, for view debugging.
 * Activities add themselves when created, mark themselves focused when resumed and remove
 * themselves when destroyed.
 */
public class ViewServer {

    /**
     * A separate lock guards the singleton. The map itself guards the window state.
     */
    private static final Object sLock = new Object();
    private static ViewServer sInstance;

    /**
     * Insertion order is kept. Adding an activity again replaces its title and keeps its first
     * position.
     */
    private final Map<Activity, String> mWindows = new LinkedHashMap<Activity, String>();
    private Activity mFocusedWindow;

    private ViewServer() {
    }

    public static ViewServer getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new ViewServer();
            }
            return sInstance;
        }
    }

    public void addWindow(final Activity activity) {
        synchronized (mWindows) {
            final CharSequence title = activity.getTitle();
            // A null title falls back to the activity's class name.
            mWindows.put(activity, title != null ? title.toString() : activity.getClass().getName());
        }
    }

    public void removeWindow(final Activity activity) {
        synchronized (mWindows) {
            mWindows.remove(activity);
            // Removing the focused activity also clears the focus, so the focus never points at a
            // removed window.
            if (mFocusedWindow == activity) {
                mFocusedWindow = null;
            }
        }
    }

    public void setFocusedWindow(final Activity activity) {
        synchronized (mWindows) {
            // Not checked against the map: an activity that was never added can hold the focus.
            mFocusedWindow = activity;
        }
    }

    /**
     * @return the focused activity, or null when none is
     */
    public Activity getFocusedWindow() {
        synchronized (mWindows) {
            return mFocusedWindow;
        }
    }

    /**
     * @return the titles of the shown windows, in the order they were added
     */
    public Map<Activity, String> getWindows() {
        synchronized (mWindows) {
            // Copied under the lock, so callers can iterate while activities come and go.
            return new LinkedHashMap<Activity, String>(mWindows);
        }
    }
}
