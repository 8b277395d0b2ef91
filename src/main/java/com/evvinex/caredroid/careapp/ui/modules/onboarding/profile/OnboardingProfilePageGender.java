/*
 * Wizard page for the gender step; createFragment returns OnboardingProfilePageGenderView built
 * from this page's URI and key, and GENDER is the page-data key derived from this class's TAG.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.net.Uri;
import android.support.v4.app.Fragment;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.pods.wizardpager.model.ModelCallbacks;
import com.evvinex.caredroid.pods.wizardpager.model.Page;
import com.evvinex.caredroid.pods.wizardpager.model.ReviewItem;

import java.util.ArrayList;

public class OnboardingProfilePageGender extends Page {

    public static final String TAG = OnboardingProfilePageGender.class.getCanonicalName();
    public static final String GENDER = Authorities.keyName(TAG, "gender");

    public OnboardingProfilePageGender(Uri uri, ModelCallbacks callbacks, String title, String analyticName) {
        super(uri, callbacks, title, analyticName);
    }

    @Override
    public Fragment createFragment() {
        return OnboardingProfilePageGenderView.newInstance(mUri, getKey());
    }

    /**
     * Adds no review items, and isCompleted reports true regardless of whether anything is stored
     * under GENDER.
     */
    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        // Skip
    }

    @Override
    public boolean isCompleted() {
        return true;
    }
}
