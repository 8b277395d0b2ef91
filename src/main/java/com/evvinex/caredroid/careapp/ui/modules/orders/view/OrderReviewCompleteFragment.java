/*
 * Shows the confirmation page at the end of an order review inside a wizard hosted by a parent
 * fragment. The parent is cast to ModuleCallback in onCreate and to PageFragmentCallback and
 * PageAnalyticsCallback in onAttach, so a non-null parent must implement all three or the casts
 * throw ClassCastException. onCreate reads an isNewPatient flag from the fragment URI, and
 * onCreateView uses it to pick the title and subtitle text, then makes one part of the subtitle
 * clickable. A click logs an analytics action and hands the parent an exit URI that starts a view
 * intent on a phone string resource.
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
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.pods.wizardpager.ui.PageAnalyticsCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.PageFragmentCallback;

public class OrderReviewCompleteFragment extends BaseFragment {

    /**
     * Looked up in the fragment URI, not in the Bundle; newInstance never writes it, so it must
     * already be part of the URI passed in.
     */
    private static final String KEY_FRAGMENT_ORDER_REFILL_COMPLETE_ARG_IS_NEW_PATIENT = "isNewPatient";

    @BindView(android.R.id.title)                                   TextView mTitle;
    @BindView(R.id.module_order_refill_complete_sub_title)          SpannableTextView mSubTitle;

    /**
     * Starts as the Fallback instance and setCallback puts it back on null, so it is never null.
     */
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    PageFragmentCallback mCallbacks;
    PageAnalyticsCallback mPageAnalyticsCallback;
    private boolean mIsNewPatient;

    /**
     * Only the URI goes into the arguments, under the inherited KEY_FRAGMENT_URI_ARG key; the flag
     * and the person for the exit URI are both read from it through getUri().
     */
    public static OrderReviewCompleteFragment newInstance(Uri uri) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        OrderReviewCompleteFragment fragment = new OrderReviewCompleteFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCallback((ModuleCallback) getParentFragment());

        // A URI without isNewPatient yields false, so it shows the repeat-patient texts.
        mIsNewPatient = ModuleUri.getBooleanArgument(getUri(), KEY_FRAGMENT_ORDER_REFILL_COMPLETE_ARG_IS_NEW_PATIENT, false);
    }

    /**
     * Null falls back to ModuleCallback.Fallback.INSTANCE, which covers a fragment with no parent.
     */
    public void setCallback(@Nullable ModuleCallback moduleCallback) {
        mCallback = (moduleCallback == null) ? ModuleCallback.Fallback.INSTANCE : moduleCallback;
    }

    @Override protected int getLayoutId() {
        return R.layout.fragment_module_order_review_packaging;
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Example: isNewPatient true selects the _new_patient title and subtitle; false or absent
        // selects the _repeat_patient pair.
        mTitle.setText((mIsNewPatient) ? R.string.module_order_refill_complete_title_experience_new_patient : R.string.module_order_refill_complete_title_experience_repeat_patient);
        mSubTitle.setText((mIsNewPatient) ? R.string.module_order_refill_complete_sub_title_experience_new_patient : R.string.module_order_refill_complete_sub_title_experience_repeat_patient);
        // The same resolved string goes to boldify and clickify, so both apply to the same part of
        // the subtitle.
        final String clickablePart = getString(R.string.module_order_refill_complete_sub_title_clickable_part);
        mSubTitle.boldify(CareDroidTheme.getInstance().getPrimaryColor(), clickablePart);
        mSubTitle.clickify(CareDroidTheme.getInstance().getPrimaryColor(), true, new SpannableTextView.ClickifyListener() {
            @Override
            public void onClick(View view, int span, String text) {
                // Analytics is sent before the exit is requested, so the action is recorded before
                // the page is left.
                mPageAnalyticsCallback.trackPageAnalyticsAction("Done", "Confirm pharmacy order phone call");
                // The phone resource string is parsed into a URI for a view intent, and the exit
                // is tied to the person from this fragment's URI.
                Uri exitUri = ModuleUri.performActionStartActivity(IntentUtils.newViewIntent(Uri.parse(getString(R.string.module_order_refill_complete_phone_str)))).forPerson(getUri()).build();
                mCallbacks.onExitAsked(exitUri);
            }
        }, clickablePart);

        return rootView;
    }

    /**
     * Both casts target the parent fragment, not the activity; the click listener depends on these
     * two fields.
     */
    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (PageFragmentCallback) getParentFragment();
        mPageAnalyticsCallback = (PageAnalyticsCallback) getParentFragment();
    }


    /**
     * Clearing both callbacks drops the references to the parent once the fragment leaves it.
     */
    @Override public void onDetach() {
        super.onDetach();
        mCallbacks = null;
        mPageAnalyticsCallback = null;
    }
}
