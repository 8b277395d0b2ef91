/*
 * Fragment for the gender step of the onboarding profile wizard: it takes its page model from the
 * parent fragment and writes the spinner choice into that page's data bundle. newInstance stores
 * the page key. onAttach casts the parent to the page and analytics callbacks, and onCreate then
 * uses the page callback to look the page up by key, so onAttach must run first. Each spinner
 * selection stores a value under GENDER and calls notifyDataChanged on the page. That value is the
 * chosen gender, or null for the entry matching the gender_null string.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.view.HighlightSelectedSpinner;
import com.evvinex.caredroid.pods.wizardpager.ui.PageAnalyticsCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.PageFragmentCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.WizardPageListener;

public class OnboardingProfilePageGenderView extends BaseFragment implements WizardPageListener {

    // SERVICE KEYWORDS

    private static final String TAG = OnboardingProfilePageGenderView.class.getCanonicalName();

    /**
     * Argument key under which newInstance stores the page key that onCreate reads back.
     */
    private static final String ARG_KEY = Authorities.buildKey(TAG, "key");

    @BindView(R.id.module_onboarding_profile_page_gender_spinner)
    HighlightSelectedSpinner mGenderView;

    OnboardingProfilePageGender             mPage;
    private String                          mKey;
    /**
     * These start as the fallback implementations; onAttach replaces them with the parent fragment
     * and onDetach sets them to null.
     */
    private PageFragmentCallback            mPageFragmentCallback      = PageFragmentCallback.FALLBACK;
    PageAnalyticsCallback mPageAnalyticsCallback = PageAnalyticsCallback.FALLBACK;
    private ModuleCallback                  mCallback                  = ModuleCallback.Fallback.INSTANCE;

    public static OnboardingProfilePageGenderView newInstance(final Uri fragmentUri, final String key) {
        final OnboardingProfilePageGenderView fragment = new OnboardingProfilePageGenderView();

        final Bundle arguments = new Bundle();
        arguments.putString(ARG_KEY, key);
        arguments.putParcelable(KEY_FRAGMENT_URI_ARG, fragmentUri);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mKey = getArguments().getString(ARG_KEY);
        // The cast assumes the page registered under mKey is an OnboardingProfilePageGender; any
        // other page type throws ClassCastException here.
        mPage = (OnboardingProfilePageGender) mPageFragmentCallback.onGetPage(mKey);
        // A parent that is not a ModuleCallback throws ClassCastException; a null parent leaves
        // the fallback in place through setCallback.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class is expected to inflate getLayoutId() and bind mGenderView here, since the
        // listener below uses it at once.
        final View root = super.onCreateView(inflater, container, savedInstanceState);

        // Gender
        mGenderView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final String gender = mGenderView.getSelectedItem();
                // The gender_null entry clears the value: null is stored under GENDER, so the key
                // stays present but empty, and no analytics event is sent.
                if (TextUtils.equals(gender, getString(R.string.gender_null))) {
                    mPage.getData().putString(OnboardingProfilePageGender.GENDER, null);
                } else {
                    // Track
                    mPageAnalyticsCallback.trackPageAnalyticsAction(mPage.getAnalyticName(), "gender");

                    mPage.getData().putString(OnboardingProfilePageGender.GENDER, gender);
                }
                // Runs in both branches, so clearing the choice is reported as a change too.
                mPage.notifyDataChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
        return root;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_onboarding_profile_page_gender;
    }

    public void setCallback(final ModuleCallback callback) {
        // A null callback is replaced by the fallback instance, so mCallback itself is never null.
        mCallback = callback != null ? callback : ModuleCallback.Fallback.INSTANCE;
    }

    // ACTIVITY LIFECYCLE

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts use the same parent fragment, which must implement both interfaces or a
        // ClassCastException is thrown.
        mPageFragmentCallback = (PageFragmentCallback) getParentFragment();
        mPageAnalyticsCallback = (PageAnalyticsCallback) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mPageFragmentCallback = null;
        mPageAnalyticsCallback = null;
    }

    // PAGE FRAGMENT CALLBACK

    @Override
    public boolean onNextButtonClicked() {
        // Always returns false; this page adds no handling of its own for the next button.
        return false;
    }

    @Override
    public String getToolbarTitle() {
        // The toolbar title for this page is empty.
        return "";
    }

    @Override
    public boolean onMoveToNextPage() {
        return false;
    }
}
