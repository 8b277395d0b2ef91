/*
 * Wizard page for the address step: createFragment hands the page's URI and key to
 * OnboardingProfilePageAddressView, which stores the entered address in the page data under
 * ADDRESS.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.net.Uri;
import android.support.v4.app.Fragment;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.pods.wizardpager.model.ModelCallbacks;
import com.evvinex.caredroid.pods.wizardpager.model.Page;
import com.evvinex.caredroid.pods.wizardpager.model.ReviewItem;

import java.util.ArrayList;

public class OnboardingProfilePageAddress extends Page {

    public static final String TAG = OnboardingProfilePageAddress.class.getCanonicalName();
    /**
     * Data key derived from this class's TAG; the view writes the trimmed address here, or null
     * when the field is blank.
     */
    public static final String ADDRESS = Authorities.keyName(TAG, "address");

    public OnboardingProfilePageAddress(Uri uri, ModelCallbacks callbacks, String title, String analyticName) {
        super(uri, callbacks, title, analyticName);
    }

    @Override
    public Fragment createFragment() {
        return OnboardingProfilePageAddressView.newInstance(mUri, getKey());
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
