package com.evvinex.caredroid.careapp.ui.common.fragments;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;

/**
 * Base dialog fragment: inflates the layout of {@link #getLayoutId()} with the current theme and
 * binds its views.
 */
public abstract class BaseDialogFragment extends PatchedDialogFragment {

    private Unbinder mUnbinder;

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final int layoutId = getLayoutId();
        View view = null;
        if (layoutId != 0) {
            view = CareDroidTheme.createThemedInflater(getActivity()).inflate(layoutId, container, false);
            mUnbinder = ButterKnife.bind(this, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
        super.onDestroyView();
    }

    /**
     * @return the layout of the dialog's content.
     */
    @LayoutRes
    protected abstract int getLayoutId();
}
