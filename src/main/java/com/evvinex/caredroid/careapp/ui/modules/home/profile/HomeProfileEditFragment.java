/*
 * Edits a person's own profile as two drafts: the contact, handled by the base edit fragment, and
 * a separate Dossier of personal and medical fields. loadDraft starts both loads, and the dossier
 * arrives later through onRestoreDossier. Edits to either draft count as changes. A commit saves
 * both, and each save reports back on its own: the contact through onDraftSaved and the dossier
 * through onStoreEvent. Both results are counted in mSaveCounter, and only when the count reaches
 * 2 does saveIsDone notify the adapters, sync and ask to close the editor.
 */
package com.evvinex.caredroid.careapp.ui.modules.home.profile;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.ui.common.adapter.BelovedsAdapter;
import com.evvinex.caredroid.careapp.ui.common.adapter.ProfileAdapter;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseContactEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.contacts.ContactsAdapter;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;

@ModuleFragment(name = Config.CIURI_PROFILE, action = "edit")
public class HomeProfileEditFragment extends BaseContactEditFragment {

    //region Internal
    public final static String TAG = HomeProfileEditFragment.class.getSimpleName();
    /**
     * These ids are built from TAG and a key, so load and store events for this fragment's dossier
     * can be told apart from others on the event bus.
     */
    private final static long DOSSIER_LOADER_ID = Authorities.loaderId(TAG, "dossierLoaderId");
    private final static long DOSSIER_SAVER_ID = Authorities.loaderId(TAG, "dossierSaverId");
    //endregion

    //region Members
    private Dossier mDossierDraft;
    /**
     * This is a deep-cloned snapshot of the dossier as loaded, which hasDraftChanged compares with
     * the edited draft.
     */
    private Dossier mLoadedDossierDraft;
    /**
     * Counts the finished saves of the current commit; at 2, meaning contact and dossier, the
     * commit ends and the counter goes back to 0.
     */
    private long mSaveCounter = 0;
    /**
     * Holds the AND of every save result in the current commit, and is reset to true once the
     * commit ends.
     */
    private boolean mSuccess = true;
    //endregion

    //region Creator
    public static HomeProfileEditFragment newInstance(Uri uri) {
        HomeProfileEditFragment homeProfileEditFragment = new HomeProfileEditFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        homeProfileEditFragment.setArguments(args);
        // Retaining the instance keeps the drafts and save counters across configuration changes.
        homeProfileEditFragment.setRetainInstance(true);
        return homeProfileEditFragment;
    }
    //endregion

    //region Life cycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View createdView = super.onCreateView(inflater, container, savedInstanceState);
        mController.setAnalyticsModuleType("Profile");

        // Hides the business fields and shows the personal and medical fields that belong to a
        // profile.
        mController.mCompanyNameContainer.setVisibility(View.GONE);
        mController.mDescriptionContainer.setVisibility(View.GONE);
        mController.mRemarksContainer.setVisibility(View.GONE);
        mController.mBirthDatePickerContainer.setVisibility(View.VISIBLE);
        mController.mAllergiesContainer.setVisibility(View.VISIBLE);
        mController.mConditionsContainer.setVisibility(View.VISIBLE);
        mController.mBloodTypeContainer.setVisibility(View.VISIBLE);
        mController.mGenderContainer.setVisibility(View.VISIBLE);
        mController.mFaithReligionContainer.setVisibility(View.VISIBLE);
        mController.mSsnContainer.setVisibility(View.VISIBLE);

        return createdView;
    }
    //endregion

    //region Override methods
    @Override
    public void onDraftLoaded() {
        super.onDraftLoaded();
        mController.mImportRoot.setVisibility(View.GONE);
    }

    @Override
    public boolean offlineModeSupported(Uri action) {
        return UiUtils.allowNetworkEdition();
    }

    @Override
    public void loadDraft() {
        super.loadDraft();
        loadDossierDraft();
    }

    @Override
    protected void setupDraftLoader(QueryBuilder<Contact, Long> queryBuilder) {
        // The contact draft is picked by the person_local_id taken from the fragment's URI.
        long personId = ModuleUri.getPersonId(getUri());
        Where<Contact, Long> where = queryBuilder.where();
        try {
            where.eq("person_local_id", personId);
        }
        catch (SQLException e) {
            // nothing to do here.
        }
    }

    private void loadDossierDraft() {
        try {
            long mPersonId = ModuleUri.getPersonId(getUri());
            // When the URI gives person id 0, no dossier is loaded, so mDossierDraft stays null
            // and saving treats the dossier as already done.
            if (mPersonId != 0) {
                // If a load with this id is still pending, it is not started again, so calling
                // loadDraft twice does not run two queries.
                if (!content().getEdit().hasLoadTask(DOSSIER_LOADER_ID)) {
                    Dao<Dossier, Long> dossierDao = Content.getInstance().getDao(Dossier.class);
                    QueryBuilder<Dossier, Long> queryBuilder = dossierDao.queryBuilder();
                    Where<Dossier, Long> where = queryBuilder.where();
                    where.eq("person_local_id", mPersonId);

                    // The result comes back asynchronously as a RestoreContentEvent, which
                    // onRestoreDossier handles.
                    content().getEdit().load(DOSSIER_LOADER_ID, Dossier.class, queryBuilder, null);
                }
            }
        } catch (Exception e) {
            // Any failure here, including SQLException from building the query, is logged and
            // shown to the user as a load error.
            Log.e(TAG, "Failed to restore or load the dossier infos.", e);
            CareDroidToast.showTextResource(getActivity(), R.string.module_contact_edit_load_error, CareDroidToast.Style.ALERT);
        }
    }

    private void setupDossierDraft(Dossier draft) {
        if (draft != null) {
            mDossierDraft = draft;
            mDossierDraft.setIsDraft(true);
            mController.refreshDossierFields(mDossierDraft);
            // The snapshot is cloned after the form has been filled from the draft, so it records
            // the values as loaded.
            mLoadedDossierDraft = (Dossier) mDossierDraft.deepClone();

            // A dossier without a blood type gets the spinner's current selection in its snapshot.
            // That way a draft filled from the form's default selection does not look changed.
            if (mLoadedDossierDraft.getBloodType() == null) {
                mLoadedDossierDraft.setBloodType(mController.mBloodSpinner.getSelectedItem());
            }
        }
    }

    @Override
    protected boolean hasDraftChanged(Contact oldDraft, Contact newDraft) {
        // The form counts as changed if either the contact or the dossier differs from what was
        // loaded.
        return super.hasDraftChanged(oldDraft, newDraft) || diffDrafts(mLoadedDossierDraft, mDossierDraft);
    }

    @Override
    public void prepareDraftFromFields() {
        super.prepareDraftFromFields();
        if (mDossierDraft != null) {
            mController.fillDossierDraftFromFields(mDossierDraft);
        }
    }

    @Override
    public void prepareDraftForCommit() {
        super.prepareDraftForCommit();

        // One timestamp is used for both fields, so a new dossier gets equal created and updated
        // times.
        String now = TimeUtils.nowUtcString();

        if (mDossierDraft != null) {
            // The creation time is set only when it is empty, so an existing dossier keeps its
            // original one.
            if (TextUtils.isEmpty(mDossierDraft.getCreatedAt())) {
                mDossierDraft.setCreatedAt(now);
            }

            mDossierDraft.setUpdatedAt(now);
        }
    }

    @Override
    protected boolean saveDraftToDatabase() {
        boolean saving = super.saveDraftToDatabase();

        // The dossier is handled only when the contact save actually started.
        if (saving) {
            // Example: with no dossier, the counter goes to 1 here and checkIsSaveDone(true) does
            // nothing yet; the contact's onDraftSaved then brings it to 2.
            if (mDossierDraft == null) {
                // Without a dossier only the contact is saved, so the dossier's share of the
                // count is taken as done.
                mSaveCounter++;
                checkIsSaveDone(true);
            } else if (!content().getEdit().hasSaveTask(DOSSIER_SAVER_ID)) {
                // The draft flag is cleared before storing, so the saved dossier is not marked as
                // a draft.
                mDossierDraft.setIsDraft(false);
                content().getEdit().save(DOSSIER_SAVER_ID, Dossier.class, mDossierDraft);
            }
        }

        return saving;
    }

    private void saveIsDone(boolean success) {
        long personId = ModuleUri.getPersonId(getUri());

        // Lists showing this person are notified whether the save succeeded or failed.
        ContactsAdapter.notifyContactsChanges(getActivity(), personId);
        ProfileAdapter.notifyProfileChanges(getActivity(), personId);
        BelovedsAdapter.notifyBelovedsChanges(getActivity());

        if (success) {
            logEntityAnalytics();
        }

        ModuleUri action = null;
        // On success a sync for this person runs and the close-and-send action is chosen; on
        // failure the close-failed action is chosen.
        if (success) {
            UiUtils.sync(getContext(), ModuleUri.getPersonId(getUri()), new Integer[]{10});
            action = ModuleUri.performActionEditCloseSend();
        } else {
            action = ModuleUri.performActionEditCloseFailed();
        }

        // The chosen action targets the same person within the profile module.
        mCallback.onModuleActionAsked(action.forPerson(getUri()).on(Config.CIURI_PROFILE).build());
    }

    private void checkIsSaveDone(boolean success) {
        // The non-short-circuit AND means one failed save fails the whole commit. For example,
        // contact true and dossier false give mSuccess false at count 2, so saveIsDone(false)
        // runs.
        mSuccess = mSuccess & success;

        // Counter and flag are reset only after reporting, so the next commit starts from 0 and
        // true.
        if (mSaveCounter == 2) {
            saveIsDone(mSuccess);
            mSuccess = true;
            mSaveCounter = 0;
        }
    }

    @Override
    public void onDraftSaved(boolean success) {
        if (!success) {
            CareDroidToast.showTextResource(getActivity(), R.string.module_contact_edit_save_error, CareDroidToast.Style.ALERT);
        }

        // This counts the contact save, whatever its result.
        mSaveCounter++;
        checkIsSaveDone(success);
    }

    @Subscribe
    public void onStoreEvent(StoreContentEvent event) {
        if (event.getLoaderId() == DOSSIER_SAVER_ID) {
            // A dossier store succeeds only if it returned no exception and a non-zero content id.
            boolean success = CareAppException.isNull(event.getResult()) && event.getContentId() != 0;

            if (!success) {
                CareDroidToast.showTextResource(getActivity(), R.string.module_contact_edit_save_error, CareDroidToast.Style.ALERT);
            }

            mSaveCounter++;
            checkIsSaveDone(success);
        }
    }

    @Subscribe
    public void onRestoreDossier(RestoreContentEvent event) {
        if (event.getLoaderId() == DOSSIER_LOADER_ID) {
            // Failed or empty results are ignored, which leaves mDossierDraft null so saving
            // treats the dossier as done.
            if (CareAppException.isNull(event.getResult()) && event.getContent() != null) {
                setupDossierDraft((Dossier) event.getContent());
            }
        }
    }
    //endregion
}
