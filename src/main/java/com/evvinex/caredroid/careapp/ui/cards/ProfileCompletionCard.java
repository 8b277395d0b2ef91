/*
 * Shows a card with the person's profile completion percentage and one coloured icon per profile
 * field, and opens the onboarding profile screen when tapped while the profile is not fully
 * complete. A completion load is queued on Content's edit queue under a fixed loader id in three
 * cases: the segment person loads, a Contact or Dossier change reaches the registered observers,
 * or a profiles sync event reports progress 100. The result returns as a ContentOperationEvent
 * carrying that id. updateProfileState then redraws the text and icons, detaching the card once
 * isReallyCompleted holds and attaching it otherwise. Observers are registered in
 * onActivityCreated and removed in onDestroyView, using ids made in onCreate.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentObserver;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.sync.ProfilesSyncEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.ProfileCompletion;
import com.evvinex.caredroid.careapp.ui.modules.home.OnBoardingCompletionLoader;
import com.evvinex.caredroid.careapp.ui.modules.onboarding.profile.OnboardingProfileView;
import com.evvinex.caredroid.careapp.ui.view.RoundImageView;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.squareup.otto.Subscribe;

import java.util.UUID;

public class ProfileCompletionCard extends CardFragment implements ContentObserver {
    //region Fields

    public static final String TAG = ProfileCompletionCard.class.getCanonicalName();
    /**
     * Derived only from TAG and a constant key, so every instance shares it;
     * reloadProfileCompletion uses it to avoid queuing a second load, and onContentRestored uses
     * it to pick out this load's results.
     */
    private static final int PROFILE_COMPLETION_LOADER = Authorities.generateLoaderId(TAG, "card.profilecompletion.onboarding.loader");

    @BindView(R.id.profile_completion_card_desc)
    SpannableTextView mProfileDesc;

    @BindView(R.id.profile_completion_card_gender_img)
    RoundImageView mGender;

    @BindView(R.id.profile_completion_card_fullname_img)
    RoundImageView mFullName;

    @BindView(R.id.profile_completion_card_your_address_img)
    RoundImageView mYourAddress;


    @BindView(R.id.profile_completion_card_your_date_of_birth_img)
    RoundImageView mYourDateOfBirth;


    @BindView(R.id.profile_completion_card_allergies_img)
    RoundImageView mAllergies;


    @BindView(R.id.profile_completion_card_conditions_img)
    RoundImageView mConditions;

    /**
     * Built in onCreate for the card's uri; it both performs the load and holds the resulting
     * ProfileCompletion that the click handler and onContentRestored read.
     */
    private OnBoardingCompletionLoader mOnBoardingCompletionLoader;
    /**
     * Observer ids made in onCreate from a fresh random UUID each, so each instance registers
     * under its own ids; onContentChanged compares incoming ids against these two.
     */
    private int mContactLoaderId;
    private int mDossierLoaderId;
    //endregion

    //region Lifecycle
    public static ProfileCompletionCard newInstance(Uri uri) {
        return setupInstance(new ProfileCompletionCard(), uri);
    }

    @Override
    public void onCreate(Bundle inSavedInstanceState) {
        super.onCreate(inSavedInstanceState);
        mContactLoaderId = Authorities.generateLoaderId(TAG, UUID.randomUUID().toString());
        mDossierLoaderId = Authorities.generateLoaderId(TAG, UUID.randomUUID().toString());
        mOnBoardingCompletionLoader = new OnBoardingCompletionLoader(getActivity(), getUri(), Content.getInstance());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle inSavedInstanceState) {
        super.onActivityCreated(inSavedInstanceState);
        // Registered under the onCreate ids so onContentChanged can recognise its own
        // notifications; onDestroyView removes both with the same ids.
        Content.getInstance().getSyncableDao(Contact.class, false).registerContentObserver(mContactLoaderId, this);
        Content.getInstance().getSyncableDao(Dossier.class, false).registerContentObserver(mDossierLoaderId, this);
    }

    @Override
    protected boolean loadModuleUriComponents() {
        return true; // We need the segment info for this card
    }

    @Override
    public void onSegmentPeopleLoaded(Person inSegmentInfo) {
        reloadProfileCompletion();
    }

    /**
     * Queues the completion load unless a task with PROFILE_COMPLETION_LOADER is already known to
     * Content.Edit, so bursts of notifications collapse into one run; the result arrives later
     * through onContentRestored, not as a return value.
     */
    private void reloadProfileCompletion() {
        Content.getInstance().getEdit(); // Called for its side effect; the result is unused
        if (!Content.Edit.hasLoadTask(PROFILE_COMPLETION_LOADER)) {
            Content.getInstance().getEdit().perform(PROFILE_COMPLETION_LOADER, mOnBoardingCompletionLoader);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Content.getInstance().getSyncableDao(Contact.class, false).unregisterContentObserver(mContactLoaderId);
        Content.getInstance().getSyncableDao(Dossier.class, false).unregisterContentObserver(mDossierLoaderId);
    }
    //endregion

    //region Layout
    @Override
    protected int getCardLayout() {
        return R.layout.profile_completion_card;
    }
    //endregion

    //region Events
    @OnClick(R.id.profile_completion_card_root)
    public void onProfileCompletionCardClickAsked(View inFromView) {
        // Only an incomplete profile opens the onboarding profile view, shown modally for this
        // card's person, with the current ProfileCompletion passed as a parcelable under
        // KEY_PROFILE_COMPLETION and "onboarding_profile" given to on().
        if (!mOnBoardingCompletionLoader.getProfileCompletion().isReallyCompleted()) {
            mCallback.onModuleActionAsked(ModuleUri.performActionView().withParcelableArgument(mOnBoardingCompletionLoader.getProfileCompletion(), OnboardingProfileView.KEY_PROFILE_COMPLETION).modal().forPerson(getUri()).on("onboarding_profile").build());
        }
    }

    @Override
    public void onContentChanged(long inForId) {
        // Contact and Dossier observers both land here; ids belonging to any other observer are
        // ignored.
        if (inForId == mContactLoaderId || inForId == mDossierLoaderId) {
            reloadProfileCompletion();
        }
    }

    @Subscribe
    public void onProfileSynced(@Nullable ProfilesSyncEvent event) {
        // Reloads only when a sync reports progress exactly 100 and the view check passes; null
        // events and partial progress do nothing.
        if (ensureView() && (event != null) && (event.getProgress() == 100)) {
            reloadProfileCompletion();
        }
    }

    @Subscribe
    public void onContentRestored(@Nullable ContentOperationEvent inEvent) {
        // Narrows bus events to successful results of this card's own loader id, so other loads
        // finishing do not redraw it.
        if (ensureView() && inEvent != null && inEvent.isSuccess() && inEvent.getLoaderId() == PROFILE_COMPLETION_LOADER) {
            updateProfileState(mOnBoardingCompletionLoader.getProfileCompletion());
        }
    }
    //endregion

    private void updateProfileState(ProfileCompletion inProfileCompletion) {
        if (ensureView()) {
            // Data
            boolean rounded90Completed = inProfileCompletion.isCompletedEnough();
            // For example, a rounded percentage of 75 gives "75%", which is inserted into the
            // description and then coloured black by colorify on the next lines.
            String percentageCompleted = String.valueOf(inProfileCompletion.getRoundedPercentage()) + "%";
            String description = getString(R.string.profile_completion_card_desc, percentageCompleted);

            // Views
            mProfileDesc.setText(description);
            mProfileDesc.colorify(Color.BLACK, true, percentageCompleted);
            // Each icon follows one field key of the ProfileCompletion ("gender", "name",
            // "address", "born_on", "allergies", "conditions"), and toggleColor receives whether
            // that field counts as completed.
            mGender.toggleColor(inProfileCompletion.isCompleted("gender"));
            mFullName.toggleColor(inProfileCompletion.isCompleted("name"));
            mYourAddress.toggleColor(inProfileCompletion.isCompleted("address"));
            mYourDateOfBirth.toggleColor(inProfileCompletion.isCompleted("born_on"));
            mAllergies.toggleColor(inProfileCompletion.isCompleted("allergies"));
            mConditions.toggleColor(inProfileCompletion.isCompleted("conditions"));

            // State
            if (rounded90Completed) {
                // Tracked on every update where isCompletedEnough is true, so each reload of a
                // sufficiently complete profile reports it again.
                Analytics.getInstance().trackOnboarding("Profile completed", 34500);
            }

            // UI state
            if (inProfileCompletion.isReallyCompleted()) {
                detachSelf();
            } else {
                attachSelf();
            }
        }
    }
}
