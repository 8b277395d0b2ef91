/*
 * Review screen at the end of the onboarding profile wizard that tells the user whether every
 * profile field has been filled. It reads the page sequence from the parent fragment's
 * PageFragmentCallback and checks each page's data bundle for the known keys. From that it picks
 * the full or the partial completion subtitle. The text is refreshed once in onActivityCreated,
 * and again when an OnboardingEvent marked done arrives while the view exists. A highlighted,
 * clickable part of the subtitle asks the parent to exit the wizard.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.onboarding.common.OnboardingEvent;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.pods.wizardpager.model.Page;
import com.evvinex.caredroid.pods.wizardpager.ui.PageFragmentCallback;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class OnboardingProfileReview extends BaseFragment {

    // UI COMPONENTS

    @BindView(R.id.module_onboarding_profile_page_review_sub_title)
    SpannableTextView mSubTitle;

    // PAGE

    PageFragmentCallback            mPageFragmentCallback      = PageFragmentCallback.FALLBACK;

    // CONSTRUCTION

    public static OnboardingProfileReview newInstance(final Uri fragmentUri) {
        final OnboardingProfileReview fragment = new OnboardingProfileReview();

        final Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_FRAGMENT_URI_ARG, fragmentUri);
        fragment.setArguments(arguments);
        return fragment;
    }

    // ACTIVITY LIFECYCLE

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment must implement PageFragmentCallback or a ClassCastException is
        // thrown; onDetach sets the field to null.
        mPageFragmentCallback = (PageFragmentCallback) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mPageFragmentCallback = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after the view is created, so mSubTitle is bound by the time refreshUi writes
        // to it.
        refreshUi();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_onboarding_profile_page_review;
    }

    /**
     * Otto subscriber for OnboardingEvent. Only done events refresh the text, and only while
     * ensureView() holds.
     */
    @Subscribe
    public void onOnboardingEventDoneAsked(OnboardingEvent onboardingEvent) {
        if (ensureView() && onboardingEvent.isDone()) {
            refreshUi();
        }
    }

    // PRIVATE

    private void refreshUi() {
        // Check if every pages are filled
        boolean isCompleted = false;
        // isCompleted starts false, so an empty page sequence, or a first page holding none of the
        // keys, ends with the partial subtitle.
        for (final Page page : mPageFragmentCallback.getCurrentPageSequence()) {
            final Bundle data = page.getData();
            // Name
            if (data.containsKey(OnboardingProfilePageName.NAME)) {
                final String name = data.getString(OnboardingProfilePageName.NAME);
                // Each key check overwrites isCompleted, so within one page the last key present
                // decides. A page with none of the keys keeps the previous page's result. A key
                // stored with a null value still counts as present: getString returns null and the
                // page is not complete.
                isCompleted = !TextUtils.isEmpty(name);
            }
            // Address
            if (data.containsKey(OnboardingProfilePageAddress.ADDRESS)) {
                final String address = data.getString(OnboardingProfilePageAddress.ADDRESS);
                isCompleted = !TextUtils.isEmpty(address);
            }
            // Birth Date
            if (data.containsKey(OnboardingProfilePageBirthDate.BIRTH_DATE)) {
                final String birthDate = data.getString(OnboardingProfilePageBirthDate.BIRTH_DATE);
                isCompleted = !TextUtils.isEmpty(birthDate);
            }
            // Gender
            if (data.containsKey(OnboardingProfilePageGender.GENDER)) {
                final String gender = data.getString(OnboardingProfilePageGender.GENDER);
                isCompleted = !TextUtils.isEmpty(gender);
            }
            // Allergies
            if (data.containsKey(OnboardingProfilePageAllergies.ALLERGIES)) {
                final ArrayList<String> allergies = data.getStringArrayList(OnboardingProfilePageAllergies.ALLERGIES);
                // List keys need a non-null list with at least one entry; an empty list leaves the
                // page incomplete.
                isCompleted = allergies != null && allergies.size() > 0;
            }
            // Conditions
            if (data.containsKey(OnboardingProfilePageConditions.CONDITIONS)) {
                final ArrayList<String> conditions = data.getStringArrayList(OnboardingProfilePageConditions.CONDITIONS);
                isCompleted = conditions != null && conditions.size() > 0;
            }

            // Stops at the first incomplete page. Example: a name page holding "Ann" sets true,
            // then a gender page holding null sets false, and the loop ends with the partial
            // subtitle.
            if (!isCompleted) {
                break;
            }
        }

        // Update the review message
        final String clickableSpan = getString(R.string.module_onboarding_profile_page_review_sub_title_clickable);
        mSubTitle.setText(isCompleted ? R.string.module_onboarding_profile_page_review_full_completion_sub_title : R.string.module_onboarding_profile_page_review_partial_completion_sub_title);
        // The same substring is both bolded and made clickable, in the theme's primary colour.
        mSubTitle.boldify(CareDroidTheme.getInstance().getPrimaryColor(), clickableSpan);
        mSubTitle.clickify(CareDroidTheme.getInstance().getPrimaryColor(), true, new SpannableTextView.ClickifyListener() {
            @Override
            public void onClick(View widget, int index, String clickableSubString) {
                // Clicking the highlighted text asks the parent to exit the wizard, passing null.
                mPageFragmentCallback.onExitAsked(null);
            }
        }, clickableSpan);
    }
}
