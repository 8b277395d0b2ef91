/*
 * Wizard page for the allergies step that reuses the generic MultipleEditPageFragment, configured
 * entirely through UiParameters rather than a dedicated view. The page contributes no review items
 * and reports itself complete whatever its data holds.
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

public class OnboardingProfilePageAllergies extends Page {

    public static final String TAG = OnboardingProfilePageAllergies.class.getCanonicalName();

    /**
     * Both keys derive from this class's TAG via Authorities.keyName; the Conditions page builds
     * its keys from its own TAG with the same "skipped" suffix.
     */
    public static final String SKIPPED = Authorities.keyName(TAG, "skipped");
    public static final String ALLERGIES = Authorities.keyName(TAG, "allergies");

    public OnboardingProfilePageAllergies(Uri uri, ModelCallbacks callbacks, String title, String analyticName) {
        super(uri, callbacks, title, analyticName);
    }

    @Override
    public Fragment createFragment() {
        MultipleEditPageFragment.UiParameters params = new MultipleEditPageFragment.UiParameters();
        // The fragment receives ALLERGIES as its collection key and SKIPPED as its skipped key,
        // tying what it records to this page's data keys.
        params.mCollectionKey = ALLERGIES;
        params.mSkippedKey = SKIPPED;
        params.mAnalyticAction = "allergies";
        params.mEditMandatoryHintRes = R.string.module_onboarding_profile_page_allergies_edit_hint;
        params.mEditOptionalHintRes = R.string.module_onboarding_profile_page_allergies_optional_edit_hint;
        params.mActionNotRes = R.string.module_onboarding_profile_page_allergies_action_not;
        params.mActionAddRes = R.string.module_onboarding_profile_page_allergies_action_add;
        // Paired with mDefaultContentRes below; together they supply the allergies default-content
        // string for the skip case.
        params.mDefaultContentWhenSkip = true;
        params.mDefaultContentRes = R.string.module_onboarding_profile_page_allergies_default_content;
        params.mSuggestionRes = R.array.allergies_list;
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
