/*
 * Shell fragment registered as the tracking module's viewer, which hosts a viewer specific to one
 * tracker. It looks up the Tracker from the URI's entity id, calls the static newInstance(Uri) of
 * the tracker's viewer class by reflection, and adds the result under a fixed tag; when recreated,
 * it finds the existing child by that tag instead. Back presses, loader restarts and the API token
 * request are delegated to the child. Module actions raised by the child pass up to the parent
 * fragment's callback, or to a fallback when there is none.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.net.Uri;
import android.os.Bundle;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewerFragment;

import java.lang.reflect.Method;

@ModuleFragment(name = "tracking", action = "viewer")
public final class TrackingViewerFragment extends BaseFragment implements ModuleCallback {

    public static final String TAG = TrackingViewerFragment.class.getSimpleName();
    /**
     * The fixed tag lets onActivityCreated find a child restored by the fragment manager instead
     * of adding a second one.
     */
    public static final String TAG_CHILD = TrackingViewerFragment.TAG + ".child";

    /**
     * Starts as the fallback, and setCallback swaps null for it, so onModuleActionAsked always has
     * a target.
     */
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    private BaseTrackerViewerFragment mBaseViewerFragment;

    public static TrackingViewerFragment newInstance(final Uri uri) {
        return setupInstance(new TrackingViewerFragment(), uri);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A parent that does not implement ModuleCallback makes this cast throw
        // ClassCastException; a null parent ends up with the fallback.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_module_tracking_viewer_shell;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final String trackerType = ModuleUri.getEntityIdString(getUri());
        final Tracker tracker = TrackingRegistry.getInstance().getTracker(trackerType);

        mBaseViewerFragment = (BaseTrackerViewerFragment) getChildFragmentManager().findFragmentByTag(TAG_CHILD);
        if (mBaseViewerFragment == null) {
            try {
                // The viewer class must expose a public static newInstance(Uri), since invoke is
                // called with a null receiver. Any failure here, including an unknown tracker
                // type, is printed and leaves no child, so the methods below use their no-child
                // results.
                final Class<?> clazz = Class.forName(tracker.getViewerClassName());
                final Method method = clazz.getMethod("newInstance", Uri.class);
                mBaseViewerFragment = (BaseTrackerViewerFragment) method.invoke(null, getUri());
                getChildFragmentManager().beginTransaction()
                    .add(R.id.module_tracking_viewer_root, mBaseViewerFragment, TAG_CHILD)
                    .commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mBaseViewerFragment != null) {
            // Set on every call, including for a restored child, so the child's actions always
            // reach this shell.
            mBaseViewerFragment.setCallback(this);
        }
    }

    public final long getApiServiceToken() {
        // Returns 0 when there is no child.
        return mBaseViewerFragment != null ? mBaseViewerFragment.getApiServiceToken() : 0;
    }

    public final void restartLoader() {
        if (mBaseViewerFragment != null) {
            mBaseViewerFragment.restartLoader();
        }
    }

    @Override
    public final boolean onBackButtonPressed() {
        // Returns false when there is no child or the child does not consume the press, leaving
        // back handling to the host.
        return mBaseViewerFragment != null && mBaseViewerFragment.onBackButtonPressed();
    }

    public final void setCallback(final ModuleCallback callback) {
        mCallback = callback != null ? callback : ModuleCallback.Fallback.INSTANCE;
    }

    @Override
    public final void onModuleActionAsked(final Uri moduleUri) {
        mCallback.onModuleActionAsked(moduleUri);
    }
}
