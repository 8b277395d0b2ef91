/*
 * Wizard page model for the profile name step. It builds an OnboardingProfilePageNameView for its
 * own URI and key and offers no review items. It reports itself complete whether or not a name has
 * been entered, so as far as this page is concerned the value under NAME is optional.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.net.Uri;
import android.support.v4.app.Fragment;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.pods.wizardpager.model.ModelCallbacks;
import com.evvinex.caredroid.pods.wizardpager.model.Page;
import com.evvinex.caredroid.pods.wizardpager.model.ReviewItem;

import java.util.ArrayList;

public class OnboardingProfilePageName extends Page {

    public static final String TAG = OnboardingProfilePageName.class.getCanonicalName();

    /**
     * Bundle key under which the name fragment stores the trimmed name, or null when the field is
     * blank.
     */
    public static final String NAME = Authorities.buildKey(TAG, "name");

    public OnboardingProfilePageName(Uri baseUri, ModelCallbacks callbacks, String key, String analytic) {
        super(baseUri, callbacks, key, analytic);
    }

    @Override
    public Fragment createFragment() {
        return OnboardingProfilePageNameView.newInstance(mUri, getKey());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        // Do nothing
    }

    @Override
    public boolean isCompleted() {
        return true;
    }

}
