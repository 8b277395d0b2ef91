/*
 * Base for operations on one model entity started from a screen. It holds the uri plus weak
 * references to the activity and a module callback, so a pending action doesn't keep either alive.
 * Subclasses implement start for an entity class and report the entity id.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;

import java.lang.ref.WeakReference;

public abstract class EntityAction {

    private final Uri mUri;
    private final WeakReference<Activity> mActivity;
    private final WeakReference<ModuleCallback> mModuleCallback;

    /**
     * Wraps ModuleCallback.Fallback.INSTANCE when no callback is given.
     */
    public EntityAction(final Activity activity, final Uri uri)
    {
        mUri = uri;
        mActivity = new WeakReference<Activity>(activity);
        mModuleCallback = new WeakReference<>(ModuleCallback.Fallback.INSTANCE);
    }

    public EntityAction(final Activity activity, final Uri uri, final ModuleCallback moduleCallback)
    {
        mUri = uri;
        mActivity = new WeakReference<Activity>(activity);
        mModuleCallback = new WeakReference<>(moduleCallback);
    }

    public Activity getActivity()
    {
        // Returns null once the activity has been garbage collected, so callers must check the
        // result.
        return mActivity.get();
    }

    public ModuleCallback getModuleCallback()
    {
        return mModuleCallback.get();
    }

    public Uri getUri()
    {
        return mUri;
    }

    public abstract <T extends BaseCachedModel> void start(final Class<T> entityClass);

    public abstract long getEntityId();
}
