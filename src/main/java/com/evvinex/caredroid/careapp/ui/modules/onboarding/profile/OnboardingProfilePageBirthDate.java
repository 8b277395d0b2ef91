/*
 * Wizard page for the birth-date step; createFragment builds OnboardingProfilePageBirthDateView
 * from this page's URI and key, and the view looks the page up again by that key.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.net.Uri;
import android.support.v4.app.Fragment;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.pods.wizardpager.model.ModelCallbacks;
import com.evvinex.caredroid.pods.wizardpager.model.Page;
import com.evvinex.caredroid.pods.wizardpager.model.ReviewItem;

import java.util.ArrayList;

public class OnboardingProfilePageBirthDate extends Page {

    public static final String TAG = OnboardingProfilePageBirthDate.class.getCanonicalName();

    /**
     * Key under which the view stores the chosen date as the string returned by
     * DateUtils.formatIsoDate.
     */
    public static final String BIRTH_DATE = Authorities.keyName(TAG, "birth_date");

    public OnboardingProfilePageBirthDate(Uri uri, ModelCallbacks callbacks, String title, String analyticName) {
        super(uri, callbacks, title, analyticName);
    }

    @Override
    public Fragment createFragment() {
        return OnboardingProfilePageBirthDateView.newInstance(mUri, getKey());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        // Skip
    }

    @Override
    public boolean isCompleted() {
        // Returns true even before a date is picked, so completion never depends on BIRTH_DATE.
        return true;
    }
}
