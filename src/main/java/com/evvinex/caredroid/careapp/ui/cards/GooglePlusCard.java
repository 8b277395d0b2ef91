/*
 * Shows a card with a Google +1 button for the app's Play link. onCreateView turns on layout
 * transitions for the root view. onResume re-initialises the button each time with a static
 * listener that holds the activity weakly. A click starts the +1 intent for a result under
 * REQUEST_CODE_PLUS_BUTTON and records an analytics event.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.google.android.gms.plus.PlusOneButton;

import java.lang.ref.WeakReference;

public class GooglePlusCard extends CardFragment {

    // === Constants =========================================================

    public static final String TAG = GooglePlusCard.class.getCanonicalName();
    /**
     * Derived from TAG by Authorities.intentCode; it is the request code used when the +1 intent
     * is started.
     */
    private static final int REQUEST_CODE_PLUS_BUTTON = Authorities.intentCode(TAG, "google.plus.request");

    // === Variables =========================================================

    @BindView(R.id.google_plus_card_one_root)
    ViewGroup mPlusRoot;
    @BindView(R.id.google_plus_card_one_plus_one_bton)
    PlusOneButton mPlusOneButton;

    // === Constructor =======================================================

    public static GooglePlusCard newInstance(Uri uri) {
        return setupInstance(new GooglePlusCard(), uri);
    }

    // === Fragment Lifecycle ================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after the base call, because mPlusRoot must already be bound.
        ViewUtils.enableLayoutTransition(mPlusRoot);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh the state of the +1 button each time the card resumes.
        mPlusOneButton.initialize(PlatformUtils.getGooglePlayLink(getActivity()), new PlusButtonListener(getActivity()));
    }

    // === Abstract Implementation ===========================================

    @Override
    public int getCardLayout() {
        return R.layout.google_plus_card;
    }

    // === Private Implementation ============================================

    private static final class PlusButtonListener implements PlusOneButton.OnPlusOneClickListener {
        /**
         * Weak reference so the listener does not keep the activity alive.
         */
        private WeakReference<Activity> activityRef;

        /**
         * Holds the activity as it was at onResume; each resume installs a new listener.
         */
        public PlusButtonListener(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }


        @Override
        public final void onPlusOneClick(Intent intent) {
            Activity activity = activityRef.get();
            // The intent is not started if the activity has been collected or is finishing, but
            // the analytics event below still fires.
            if (activity != null && !activity.isFinishing()) {
                activity.startActivityForResult(intent, REQUEST_CODE_PLUS_BUTTON);
            }
            Analytics.getInstance().trackFeature("Google +1", "Clicked");
        }
    }


}
