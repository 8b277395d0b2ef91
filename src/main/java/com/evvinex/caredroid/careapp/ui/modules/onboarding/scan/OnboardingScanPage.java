/*
 * Describes one wizard step that invites the user to scan a card. It holds a title, an optional
 * subtitle, an action label and the scanner parameters, and it creates an OnboardingScanPageView
 * that looks the page up again by key to read them. The step adds nothing to the review list and
 * always reports itself completed, so wizard completion never depends on a scan having been made.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.scan;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters;
import com.evvinex.caredroid.pods.wizardpager.model.ModelCallbacks;
import com.evvinex.caredroid.pods.wizardpager.model.Page;
import com.evvinex.caredroid.pods.wizardpager.model.ReviewItem;

import java.util.ArrayList;

/**
 * Onboarding - card scan page.
 */
public class OnboardingScanPage extends Page {
    public static final String TAG = OnboardingScanPage.class.getCanonicalName();

    private final String mAction;
    private final String mSubTitle;
    private final CardScannerParameters mCardScannerParameters;

    public OnboardingScanPage(Uri uri, ModelCallbacks callbacks, CardScannerParameters cardScannerParameters, String key, @NonNull String action, @NonNull String title) {
        // Delegates with a null subtitle, and the view hides its subtitle when the subtitle is
        // empty.
        this(uri, callbacks, cardScannerParameters, key, null /* No sub title */, action, title);
    }

    public OnboardingScanPage(Uri uri, ModelCallbacks callbacks, CardScannerParameters cardScannerParameters, String key, @Nullable String subTitle, String action, @NonNull String title) {
        super(uri, callbacks, key, title);
        mSubTitle = subTitle;
        mAction = action;
        mCardScannerParameters = cardScannerParameters;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public String getAction() {
        return mAction;
    }

    public String getCardLabel() {
        // Reads the label straight from the parameters object, so a page built with null
        // parameters throws here.
        return mCardScannerParameters.mCardLabel;
    }

    public CardScannerParameters getCardScannerParameters() {
        return mCardScannerParameters;
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        // Not shown in review.
    }

    @Override
    public boolean isCompleted() {
        return true;
    }

    @Override
    public Fragment createFragment() {
        // Only the uri and the key travel in the fragment arguments, and the fragment resolves
        // this page again through its parent's onGetPage.
        return OnboardingScanPageView.newInstance(mUri, getKey());
    }
}
