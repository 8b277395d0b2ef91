/*
 * Wizard page for the medical-conditions step, built on the same MultipleEditPageFragment as the
 * allergies page but with condition-specific keys, strings and suggestion array. It adds no review
 * items and is always complete, so isCompleted never depends on the stored conditions.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.net.Uri;
import android.support.v4.app.Fragment;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.pods.wizardpager.model.ModelCallbacks;
import com.evvinex.caredroid.pods.wizardpager.model.Page;
import com.evvinex.caredroid.pods.wizardpager.model.ReviewItem;
import com.evvinex.caredroid.pods.wizardpager.ui.MultipleEditPageFragment;

import java.util.ArrayList;

public class OnboardingProfilePageConditions extends Page {

    public static final String TAG = OnboardingProfilePageConditions.class.getCanonicalName();

    /**
     * SKIPPED and CONDITIONS derive from this class's TAG, and createFragment passes them as the
     * fragment's skipped and collection keys.
     */
    public static final String SKIPPED = Authorities.keyName(TAG, "skipped");
    public static final String CONDITIONS = Authorities.keyName(TAG, "conditions");

    public OnboardingProfilePageConditions(Uri uri, ModelCallbacks callbacks, String title, String analyticName) {
        super(uri, callbacks, title, analyticName);
    }

    @Override
    public Fragment createFragment() {
        MultipleEditPageFragment.UiParameters params = new MultipleEditPageFragment.UiParameters();
        params.mCollectionKey = CONDITIONS;
        params.mSkippedKey = SKIPPED;
        // Labels this page's tracked actions as "conditions".
        params.mAnalyticAction = "conditions";
        params.mEditMandatoryHintRes = R.string.module_onboarding_profile_page_conditions_edit_hint;
        params.mEditOptionalHintRes = R.string.module_onboarding_profile_page_conditions_optional_edit_hint;
        params.mActionNotRes = R.string.module_onboarding_profile_page_conditions_action_not;
        params.mActionAddRes = R.string.module_onboarding_profile_page_conditions_action_add;
        // With mDefaultContentWhenSkip set, the conditions default-content string is also supplied
        // for the skip case, as on the allergies page.
        params.mDefaultContentWhenSkip = true;
        params.mDefaultContentRes = R.string.module_onboarding_profile_page_conditions_default_content;
        // Suggestions come from the conditions_list string array resource.
        params.mSuggestionRes = R.array.conditions_list;
        return MultipleEditPageFragment.newInstance(mUri, getKey(), params);
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        // Skip
    }

    @Override
    public boolean isCompleted() {
        return true;
    }
}
