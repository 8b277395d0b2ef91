/*
 * Creates or reuses a container fragment in a layout slot. It looks up an existing instance by the
 * class's canonical name, used as the tag, and otherwise calls the class's static newInstance(Uri)
 * by reflection. Then it commits a replace into containerId.
 */
package com.evvinex.caredroid.careapp.ui.common.fragments.container;

import android.net.Uri;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.util.Log;

public class FragmentContainerFactory {

    private static final String TAG = FragmentContainerFactory.class.getSimpleName();

    public static BaseFragmentContainer create(FragmentManager fragmentManager, Class<? extends BaseFragmentContainer> containerClass, @IdRes int containerId, Uri moduleUri) {
        BaseFragmentContainer containerFragment = null;
        try {
            String fragmentTag = containerClass.getCanonicalName();
            containerFragment = (BaseFragmentContainer) fragmentManager.findFragmentByTag(fragmentTag);
            if (containerFragment == null) {
                containerFragment = (BaseFragmentContainer) containerClass.getMethod("newInstance", Uri.class).invoke(null, moduleUri);
            }
            fragmentManager.beginTransaction().replace(containerId, containerFragment, fragmentTag).commit();
        } catch (Exception e) {
            // Failures are only logged. The result is null if creation failed, or the instance if
            // the commit itself threw.
            Log.e(TAG, "Failed to load the container fragment", e);
        }

        return containerFragment;
    }
}
