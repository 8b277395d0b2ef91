/*
 * Shows a wizard page whose subtitle holds one clickable part; clicking it asks the parent
 * fragment to exit to a modal view on "wallet" for the person in this fragment's URI. The parent
 * is cast to ModuleCallback in onCreate and to PageFragmentCallback in onAttach, so a non-null
 * parent must implement both or the casts throw ClassCastException. Unlike
 * OrderReviewCompleteFragment, it sets no title text in code, reads no flag from its URI and sends
 * no analytics.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders.view;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.pods.wizardpager.ui.PageFragmentCallback;

public class OrderReviewSorryCharlieFragment extends BaseFragment {
    @BindView(android.R.id.title)                                   TextView mTitle;
    @BindView(R.id.module_order_refill_sorry_charlie_sub_title)     SpannableTextView mSubTitle;

    /**
     * Starts as the Fallback instance and setCallback puts it back on null, so it is never null.
     */
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    PageFragmentCallback mCallbacks;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCallback((ModuleCallback) getParentFragment());
    }

    public void setCallback(@Nullable ModuleCallback moduleCallback) {
        mCallback = (moduleCallback == null) ? ModuleCallback.Fallback.INSTANCE : moduleCallback;
    }

    @Override protected int getLayoutId() {
        return R.layout.fragment_module_order_refill_sorry_charlie;
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The same resolved string goes to boldify and clickify, so both apply to the same part of
        // the subtitle.
        final String clickablePart = getString(R.string.module_order_refill_sorry_charlie_sub_title_clickable_part);
        mSubTitle.boldify(CareDroidTheme.getInstance().getPrimaryColor(), clickablePart);
        mSubTitle.clickify(CareDroidTheme.getInstance().getPrimaryColor(), true, new SpannableTextView.ClickifyListener() {
            @Override
            public void onClick(View view, int span, String text) {
                // The exit is built as a modal view action on "wallet", scoped to the person from
                // getUri().
                final Uri exitUri = ModuleUri.performActionView().modal().forPerson(getUri()).on("wallet").build();
                mCallbacks.onExitAsked(exitUri);
            }
        }, clickablePart);

        return rootView;
    }

    /**
     * onAttach runs before onCreateView, so mCallbacks is set before the click listener exists.
     */
    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (PageFragmentCallback) getParentFragment();
    }

    /**
     * Clearing mCallbacks drops the reference to the parent once the fragment leaves it.
     */
    @Override public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }
}
