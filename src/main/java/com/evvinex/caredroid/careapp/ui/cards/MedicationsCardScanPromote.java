/*
 * Shows a card urging the user to scan or add medications, but only while the selected person has
 * no active, undeleted medications and the scans session carries no persistent message. When the
 * segment's person loads, and again after a successful scans-session sync for this card's person,
 * a CardStateLoader check is handed to the shared content editor under a fixed loader id. The
 * check stores its verdict on the loader object, and the content event bearing that id then
 * attaches or detaches the card. A click opens either the add form or the camera scan, depending
 * on camera availability.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import java.sql.SQLException;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.sync.ScansSessionSyncEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.home.HomeTabTipsFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationUtils;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.util.List;

public class MedicationsCardScanPromote extends EmptyStateCardFragment
{
    public static final String TAG = MedicationsCardScanPromote.class.getCanonicalName();

    /**
     * Built from TAG plus a fixed suffix so that onContentRestored can tell the events for this
     * card's check apart from those of other loaders.
     */
    private static final int CARD_STATE_LOADER_ID = Authorities.loaderId(TAG, "resolve_card_state.loader");

    Person mSelectedPerson;
    MedicationLocalSettings mSettings;

    /**
     * Created once in onCreate and reused for every reload; its shouldShowCard field holds the
     * latest verdict, which onContentRestored reads.
     */
    private CardStateLoader mCardStateLoader;

    public static MedicationsCardScanPromote newInstance(final Uri uri)
    {
        MedicationsCardScanPromote fragment = new MedicationsCardScanPromote();
        return setupInstance(fragment, uri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The medications module's settings, cast to MedicationLocalSettings;
        // addMedicationButtonClicked reads them to choose between the camera scan and the form.
        mSettings = (MedicationLocalSettings) ModulesProvider.getInstance().get("medications").getModuleSettings();
        mCardStateLoader = new CardStateLoader(getUri(), Content.getInstance());
    }

    @Override
    protected boolean loadModuleUriComponents()
    {
        return true;
    }

    @Override
    public void onSegmentPeopleLoaded(Person selectedPerson)
    {
        mSelectedPerson = selectedPerson;
        // mSelectedPerson must be assigned before the reload, because the loader reads the person
        // through the fragment's field when it runs.
        reloadMedicationScansStatus();
    }

    @Subscribe
    public void onContentRestored(@Nullable ContentOperationEvent event)
    {
        // Ignores null events, events from other loaders, and events arriving when there is no
        // view; a failed load leaves the card attached or detached as it was.
        if (ensureView() && event != null
            && event.getLoaderId() == CARD_STATE_LOADER_ID)
        {
            if (event.isSuccess())
            {
                if (mCardStateLoader.shouldShowCard)
                {
                    attachSelf();
                }
                else
                {
                    detachSelf();
                }
            }
        }
    }

    /**
     * Reloads only on a sync reported at progress 100 with a null result and a local id equal to
     * the person id in this card's URI; partial progress updates and other people's syncs are
     * ignored.
     */
    @Subscribe
    public void onSyncMedicationScanStatusChanged(ScansSessionSyncEvent event)
    {
        // Scans session sync finished without error for the person of this card
        if (event.getProgress() == 100
            && CareDroidException.isNull(event.getResult()) && event.getLocalId() == ModuleUri.getPersonId(getUri()))
        {
            reloadMedicationScansStatus();
        }
    }

    @Override
    protected int getCardLayout()
    {
        return R.layout.medication_card_scan_promote;
    }

    private void reloadMedicationScansStatus()
    {
        // Skips queuing when a task with this id is already pending, so a person change and a sync
        // event close together do not queue two checks.
        if (!Content.getInstance().getEdit().hasLoadTask(CARD_STATE_LOADER_ID))
        {
            Content.getInstance().getEdit().perform(CARD_STATE_LOADER_ID, mCardStateLoader);
        }
    }

    @OnClick(R.id.medication_card_scan_promote_add_medication)
    public void addMedicationButtonClicked()
    {
        String location;

        // The analytics location is "Inbox" when the card sits inside HomeTabTipsFragment and
        // "Zero state static" anywhere else.
        if (getParentFragment() instanceof HomeTabTipsFragment)
        {
            location = "Inbox";
        }
        else
        {
            location = "Zero state static";
        }

        // Clicks before a person is loaded do nothing; null settings are treated like a missing
        // camera and go to the form.
        if (mSelectedPerson != null)
        {
            // Go to scan if camera is available
            if (mSettings == null || mSettings.isCameraNotAvailable())
            {
                Analytics.getInstance().trackItemInitialized("Medication", "Content", location, "Form");
                mCallback
                    .onModuleActionAsked(ModuleUri.performActionAdd().forPerson(getUri()).on("medications").build());
            }
            else
            {
                Analytics.getInstance().trackItemInitialized("Medication", "Content", location, "Camera");
                mCallback.onModuleActionAsked(
                    ModuleUri.performActionScanMedication().forPerson(getUri()).on("medications").build());
            }
        }
    }

    /**
     * Non-static inner class, because it reads the enclosing fragment's selected person; the URI
     * and content it queries are fixed at construction.
     */
    private class CardStateLoader implements RunnableExt
    {
        private final Uri uri;
        private final Content content;

        public boolean shouldShowCard;

        private MedicationsCardScanPromote fragment = MedicationsCardScanPromote.this;

        private CardStateLoader(Uri uri, Content content)
        {
            this.uri = uri;
            this.content = content;
        }

        @Override
        public void run()
 throws SQLException {
            // Check if there are active medications
            MedicationDao medicationDao = (MedicationDao) content.getDao(Medication.class);
            // Selects the URI person's medications where is_really_active is true and is_deleted
            // is false, sorted by name; only whether the list is empty matters.
            QueryBuilder<Medication, Long> qb = medicationDao.queryBuilder();
            qb.orderBy("name", true).where()
              .eq("person_local_id", ModuleUri.getPersonId(uri)).and()
              .eq("is_really_active", true).and()
              .eq("is_deleted", false);
            List<Medication> medications = medicationDao.query(qb.prepare());

            boolean hasMedications = medications != null && medications.size() > 0;
            // Check whether the scans session shows a persistent message
            ScansSession.Status status = MedicationUtils.getScansSessionStatus(content, fragment.mSelectedPerson);
            // A null status, a null message or an empty persistent text all count as no pending
            // scans.
            boolean hasPendingScans =
                status != null && status.mMessage != null && !TextUtils.isEmpty(status.mMessage.mPersistent);

            // With no matching medications and no persistent message the card shows; a single
            // active medication hides it whatever the scans status is.
            shouldShowCard = !hasPendingScans && !hasMedications;
        }
    }
}
