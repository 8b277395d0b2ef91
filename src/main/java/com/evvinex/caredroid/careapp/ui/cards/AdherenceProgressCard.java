/*
 * Dashboard card that shows a person's weekly dose adherence as a percentage ring, plus a count of
 * doses missed today, and opens the adherence module when tapped. Once segment people load, it
 * starts an AdherenceLoader through Content.Edit under its own loader id. The matching
 * ContentOperationEvent is then run through AdherenceResolver and drawn. Sync events and onResume
 * request the load again, and the card attaches or detaches itself depending on whether any
 * medications exist.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.sync.AdherenceSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceLoader;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceResolver;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.TextProgressView;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.squareup.otto.Subscribe;

import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public class AdherenceProgressCard extends CardFragment {

    /**
     * Set on the first attach so "Card viewed" is tracked once per card instance.
     */
    private boolean mCardViewed;
    private int mAdherenceLoaderId;

    private Person mPerson;
    private DateTime mDate;
    private AdherenceLoader mAdherenceLoader;
    private AdherenceResolver mAdherenceResolver;

    @BindView(R.id.adherence_card_description) protected TextView mDescription;
    @BindView(R.id.adherence_card_empty_image) protected ImageView mEmptyImage;
    @BindView(R.id.adherence_card_progress) protected TextProgressView mProgressView;
    @BindView(R.id.adherence_card_doses_missed) protected TextView mDosesMissed;

    public static AdherenceProgressCard newInstance(Uri uri) {
        return setupInstance(new AdherenceProgressCard(), uri);
    }

    @Override
    protected int getCardLayout() {
        return R.layout.adherence_progress_card;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id mixes TAG with a fresh random UUID on each onCreate, so this card's loader events
        // can be told apart from other cards' by the id check in onAdherenceLoaded.
        mAdherenceLoaderId = Authorities.loaderId(TAG, UUID.randomUUID().toString());
        mAdherenceResolver = new AdherenceResolver();
    }

    @Override
    protected boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public void onSegmentPeopleLoaded(Person people) {
        super.onSegmentPeopleLoaded(people);
        mPerson = people;
        loadAdherenceData();
    }

    @SuppressWarnings({"UnusedDeclaration"})
    @Subscribe
    public void onAdherenceSynced(AdherenceSyncEvent event) {
        if (ensureView() && event.isFinished()) {
            loadAdherenceData();
        }
    }

    @SuppressWarnings({"UnusedDeclaration"})
    @Subscribe
    public void onMedicationSynced(MedicationsSyncEvent event) {
        if (ensureView() && event.isComplete()) {
            loadAdherenceData();
        }
    }

    private void loadAdherenceData() {
        final Content.Edit edit = Content.getInstance().getEdit();
        // Skips while a load under this id is still running, so repeated sync events or resumes
        // don't stack loads. Does nothing until onSegmentPeopleLoaded has set mPerson.
        if (!edit.hasLoadTask(mAdherenceLoaderId) && mPerson != null) {
            // The date is taken in the person's own time zone, so the week and "today" used below
            // follow that zone rather than the device's.
            mDate = DateTime.now(DateTimeZone.forID(mPerson.getSettings().getTimeZone()));
            mAdherenceLoader = new AdherenceLoader(Content.getInstance(), getUri(), mDate);
            Content.getInstance().getEdit().perform(mAdherenceLoaderId, mAdherenceLoader);
        }
    }

    // handle onLoaded from content load when we're loaded
    @SuppressWarnings({"UnusedDeclaration"})
    @Subscribe
    public void onAdherenceLoaded(ContentOperationEvent contentOperationEvent) {
        // Only events carrying this card's loader id are handled, and only when ensureView passes.
        if (ensureView() && contentOperationEvent.getLoaderId() == mAdherenceLoaderId) {
            mAdherenceResolver.resolve(mAdherenceLoader);
            final LocalDate userLocalDate = mDate.toLocalDate();
            // now is recomputed in mDate's zone, so the resolver gets the current moment in the
            // same zone as the loaded date.
            final DateTime now = DateTime.now(mDate.getZone());

            final int doseCount = mAdherenceResolver.getNumScheduledDosesTotalWeekOf(userLocalDate, now);
            // A week with no scheduled doses shows the empty image and empty-state text instead of
            // the ring.
            if (doseCount > 0) {
                float doseCompletedPercent = mAdherenceResolver.getPercentScheduledDosesTakenWeekOf(userLocalDate, now);
                float missedCompletedPercent = mAdherenceResolver.getPercentScheduledDosesMissedWeekOf(userLocalDate, now);
                int dosesMissedToday = mAdherenceResolver.getNumScheduledDosesMissedOn(userLocalDate);

                // The cast truncates, so 87.9 becomes "87%".
                final String progress = ((int) doseCompletedPercent) + "%";

                mProgressView.setText(progress);
                // Percent values are divided by 100, e.g. 87.9 taken and 5.0 missed give 0.879 and
                // 0.05.
                mProgressView.setProgress(doseCompletedPercent / 100, missedCompletedPercent / 100);
                mDescription.setText(getString(R.string.adherence_progress_card_description, progress));

                mProgressView.setVisibility(View.VISIBLE);
                mEmptyImage.setVisibility(View.INVISIBLE);

                // The missed line needs mDate not to be in the future per DateUtils and at least
                // one dose missed today. A count of 1 uses the singular string, while 3 uses the
                // plural string formatted with 3.
                if (!DateUtils.isFuture(mDate) && dosesMissedToday > 0) {
                    mDosesMissed.setVisibility(View.VISIBLE);
                    if (dosesMissedToday == 1) {
                        mDosesMissed.setText(getString(R.string.adherence_progress_card_single_dose_missed_today));
                    } else {
                        mDosesMissed.setText(getString(R.string.adherence_progress_card_doses_missed_today, dosesMissedToday));
                    }
                } else {
                    mDosesMissed.setVisibility(View.GONE);
                }
            } else {
                mProgressView.setVisibility(View.INVISIBLE);
                mEmptyImage.setVisibility(View.VISIBLE);
                mDosesMissed.setVisibility(View.GONE);
                mDescription.setText(getString(R.string.adherence_progress_card_description_empty));
            }

            // detach only if we don't have any medications at all
            if (mAdherenceResolver.mMedicationMap.values().size() == 0) {
                detachSelf();
            } else {
                if (!mCardViewed) {
                    trackFeatureUsed("Card viewed");
                    mCardViewed = true;
                }
                attachSelf();
            }
        }
    }

    private void trackFeatureUsed(String action) {
        Analytics.getInstance().trackEvent(new Analytics.Event.Builder()
                .featureUsed("Adherence card")
                .action(action)
                .build());
    }

    @Override
    public void onResume() {
        super.onResume();
        loadAdherenceData(); // reload in case the date changed while away
    }

    @OnClick(R.id.adherence_card_container)
    public void onLaunchMedTracking() {
        trackFeatureUsed("Clicked");

        // Increment medication schedule viewed
        Analytics.getInstance().incrementProperty("Medication schedule viewed", 1.0);

        final ModuleUri uri = ModuleUri.performActionView();
        // Phones get a portrait lock on the module screen; tablets keep their current orientation.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            uri.withOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The request is a modal view action scoped to this card's person URI and the adherence
        // module.
        mCallback.onModuleActionAsked(uri.modal()
                .forPerson(getUri())
                .on("adherence")
                .build());
    }
}
