/*
 * Base for view helpers that bind a subclass's ButterKnife-annotated views to a root view and keep
 * that root as a ViewGroup. Owners call unbind when the view is destroyed.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;

public abstract class BaseConstraintViewController<MODEL extends BaseCachedModel> {

    public ViewGroup mRootView;

    private final Unbinder mUnbinder;

    public BaseConstraintViewController(View rootView) {
        mUnbinder = ButterKnife.bind(this, rootView);
        // The cast throws ClassCastException if the root view passed in is not a ViewGroup.
        mRootView = (ViewGroup) rootView;
    }

    public void unbind() {
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
    }
}
