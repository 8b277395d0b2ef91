/*
 * Runnable that computes onboarding completion for the person in the uri, run on the content
 * worker. It counts the person's scanned, non-deleted medications. It marks cards completion from
 * their non-deleted cards, newest first. It marks profile completion from the contact row read
 * through the content resolver and from the first dossier. The results are set in the volatile
 * fields only after every read has succeeded, so readers on another thread see the earlier values
 * until the end of run.
 */
package com.evvinex.caredroid.careapp.ui.modules.home;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentContract;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.common.adapter.ProfileAdapter;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsCompletion;
import com.evvinex.caredroid.careapp.ui.modules.common.ProfileCompletion;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

/**
 * Reads how far a person got through onboarding: scanned medications, scanned cards and the
 * profile (contact and dossier). Run through {@link Content.Edit#perform}; the cards read the
 * results once the operation event arrives.
 */
public class OnBoardingCompletionLoader implements RunnableExt {

    private final Context mContext;
    private final Uri mUri;
    private final Content mContent;

    /**
     * These fields are volatile because run writes them on a worker thread while others read them.
     */
    public volatile boolean mMedicationScanCompleted;
    public volatile boolean mProfileCompleted;
    /**
     * Starting from empty completions means the getters never return null, even before run.
     */
    private volatile CardsCompletion mCardsCompletion = new CardsCompletion();
    private volatile ProfileCompletion mProfileCompletion = new ProfileCompletion();

    public OnBoardingCompletionLoader(final Context context, final Uri uri, final Content content) {
        // The application context is kept, so the loader holds no reference to an activity.
        mContext = context.getApplicationContext();
        mUri = uri;
        mContent = content;
    }

    public CardsCompletion getCardsCompletion() {
        return mCardsCompletion;
    }

    public ProfileCompletion getProfileCompletion() {
        return mProfileCompletion;
    }

    @Override
    public void run() throws Exception {
        final long personLocalId = ModuleUri.getPersonId(mUri);

        // Medications: at least one scanned medication of this person
        final BaseDao<Medication> medicationDao = mContent.getDao(Medication.class);
        final QueryBuilder<Medication, Long> medications = medicationDao.queryBuilder();
        medications.where().eq("person_local_id", personLocalId).and()
                .eq("is_med_scan", true).and()
                .eq("is_deleted", false);
        // setCountOf turns the query into a count. One matching scanned medication is enough,
        // since the test is count greater than zero.
        final boolean medicationScanCompleted = medicationDao.countOf(medications.setCountOf(true).prepare()) > 0;

        // Cards: the same grouping as the onboarding scan screens
        final BaseDao<Card> cardDao = mContent.getDao(Card.class);
        final QueryBuilder<Card, Long> cards = cardDao.queryBuilder();
        // Cards are read newest first by created_at. Only this person's non-deleted cards are
        // included.
        cards.orderBy("created_at", false).where().eq("person_local_id", personLocalId).and().eq("is_deleted", false);
        final List<Card> cardList = cardDao.query(cards.prepare());
        final CardsCompletion cardsCompletion = new CardsCompletion();
        // A null list leaves the cards completion empty.
        if (cardList != null) {
            cardsCompletion.mark(mContext, cardList);
        }

        // Profile: the person's contact and dossier, read like the profile screen does
        final ProfileCompletion profileCompletion = new ProfileCompletion();
        final Cursor cursor = mContext.getContentResolver().query(ContentContract.Persons.personContactUri(personLocalId),
                ProfileAdapter.ProfileQuery.PROJECTION, null, null, null);
        try {
            // Only the first row of the cursor is used. An empty cursor leaves the profile
            // unmarked by the contact.
            if (cursor != null && cursor.moveToFirst()) {
                profileCompletion.mark(ProfileAdapter.ProfileQuery.restore(cursor));
            }
        } finally {
            // The cursor is closed even when restore or mark throws.
            if (cursor != null) cursor.close();
        }
        final BaseDao<Dossier> dossierDao = mContent.getDao(Dossier.class);
        // Only the first dossier found for the person is taken. With none, the dossier adds
        // nothing to the completion.
        final Dossier dossier = dossierDao.queryForFirst(dossierDao.queryBuilder()
                .where().eq(Dossier.PERSON_LOCAL_ID, personLocalId).prepare());
        if (dossier != null) {
            profileCompletion.mark(dossier);
        }

        // Results are assigned only after every query has succeeded. An exception earlier in run
        // leaves the previous values in place.
        mMedicationScanCompleted = medicationScanCompleted;
        mCardsCompletion = cardsCompletion;
        mProfileCompletion = profileCompletion;
        // The flag comes from isReallyCompleted, not from anything stored separately.
        mProfileCompleted = profileCompletion.isReallyCompleted();
    }
}
