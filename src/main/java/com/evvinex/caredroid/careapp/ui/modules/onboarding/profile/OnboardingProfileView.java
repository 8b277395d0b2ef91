/*
 * Runs a step-by-step profile onboarding wizard in a pager and writes the answers into the
 * person's contact and dossier records. onCreate builds the wizard model from the
 * ProfileCompletion in the module URI, and onSegmentPeopleLoaded starts loaders whose
 * RestoreContentEvent results become the contact and dossier drafts. The pager has one position
 * beyond the page sequence for a congratulation panel; reaching it locks the pager and starts a
 * background save, and the save's ContentOperationEvent triggers a sync and, when asked, closes
 * the module. Analytics events use an event key of a name plus a per-session token, kept across
 * saved state.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import java.sql.SQLException;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindColor;
import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.dao.ContactDao;
import com.evvinex.caredroid.careapp.model.dao.DossierDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.ProfileCompletion;
import com.evvinex.caredroid.careapp.ui.modules.onboarding.common.OnboardingEvent;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.LockableViewPager;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.evvinex.caredroid.pods.wizardpager.model.AbstractWizardModel;
import com.evvinex.caredroid.pods.wizardpager.model.ModelCallbacks;
import com.evvinex.caredroid.pods.wizardpager.model.Page;
import com.evvinex.caredroid.pods.wizardpager.ui.PageAnalyticsCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.PageFragmentCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.StepPagerStrip;
import com.evvinex.caredroid.pods.wizardpager.ui.WizardPageListener;
import com.evvinex.caredroid.pods.wizardpager.ui.WizardPagerAdapter;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as listener for the wizard model, host for the page fragments and callback for the pager
 * adapter, so page, adapter and model events all come back here to update the pager, the step
 * strip and the bottom bar.
 */
@ModuleFragment(action = "view", name = "onboarding_profile")
public class OnboardingProfileView extends BaseFragment implements ModuleCallback, ModelCallbacks, PageAnalyticsCallback,
        PageFragmentCallback, WizardPagerAdapter.PagerAdapterCallbacks {

    /**
     * Also used as the namespace for the argument keys, state keys and content task ids below.
     */
    public static final String TAG = OnboardingProfileView.class.getCanonicalName();

    /**
     * The key to give the 'ProfileCompletion' in the arguments (as a parcelable type).
     */
    public static final String KEY_PROFILE_COMPLETION = Authorities.buildKey(TAG, "onboarding.profile.profile_completion");

    /**
     * Boolean in the save task's user args; onDossierSaved reads it back to decide whether to
     * close the module after saving.
     */
    private static final String KEY_SAVE_ARGS_EXIT = Authorities.buildKey(TAG, "save.args.exit");
    private static final String KEY_ANALYTICS_TOKEN = Authorities.buildKey(TAG, "analyticsToken");
    private static final String KEY_ANALYTICS_PROFILE_FIELDS_EDITED = Authorities.buildKey(TAG, "analyticsEditedFields");

    /**
     * Task ids let onRestoreContent and onDossierSaved tell their own content events apart; events
     * with other ids are ignored.
     */
    private static final long CONTACT_LOADER_ID = Authorities.buildId(TAG, "onboarding.contact.loader");
    private static final long DOSSIER_LOADER_ID = Authorities.buildId(TAG, "onboarding.dossier.loader");
    private static final long DOSSIER_SAVER_ID = Authorities.buildId(TAG, "onboarding.dossier.saver");

    /**
     * The fragment is retained across activity recreation, so fields such as the drafts and the
     * analytics token stay on the same instance; the caller must still put a ProfileCompletion
     * into the URI or onCreate throws.
     */
    public static OnboardingProfileView newInstance(Uri uri) {
        final OnboardingProfileView fragment = new OnboardingProfileView();
        final Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    /**
     * Built in onCreate, so it exists before onCreateView restores and registers on it.
     */
    private AbstractWizardModel mWizardModel;

    WizardPagerAdapter mPagerAdapter;

    @BindView(R.id.module_onboarding_profile_pager)
    LockableViewPager mPager;

    /**
     * Cached copy of the model's sequence, refreshed in onPageTreeChanged; its size is also the
     * pager index of the congratulation panel.
     */
    List<Page> mCurrentPageSequence;

    @BindView(R.id.module_onboarding_profile_bton_next)
    Button mNextButton;

    @BindView(R.id.module_onboarding_profile_bton_prev)
    Button mPrevButton;

    @BindView(R.id.module_onboarding_profile_pager_strip)
    StepPagerStrip mStepPagerStrip;

    @BindColor(R.color.grey_500)
    int mDisabledColor;

    private static final String KEY_WIZARD_MODEL_DATA = "onboarding_profile_model";
    /**
     * Never null: setCallback swaps a null callback for the Fallback instance, so calls through it
     * need no null check.
     */
    private ModuleCallback mCallback = Fallback.INSTANCE;

    private String mAnalyticToken;
    /**
     * Action names reported by pages, without duplicates; can become null when a saved state
     * without this key is restored, hence the null checks where it is used.
     */
    private ArrayList<String> mEditedProfileFields = new ArrayList<>();

    // Draft values
    private Dossier mDossierDraft;
    /**
     * Both stay null until their loader results arrive; the save task writes nothing unless both
     * are set.
     */
    private Contact mContactDraft;

    public void setCallback(ModuleCallback callback) {
        mCallback = callback == null ? Fallback.INSTANCE : callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The profile completion is a required URI argument; without it the fragment fails at once
        // with IllegalArgumentException.
        final ProfileCompletion profileCompletion = (ProfileCompletion) ModuleUri.getParcelableArguments(getUri(), KEY_PROFILE_COMPLETION);
        if (profileCompletion == null) {
            throw new IllegalArgumentException("You should provide the profile completion as a parcelable argument " +
                    "(key: " + KEY_PROFILE_COMPLETION + ")");
        }

        mWizardModel = new OnboardingProfileWizardModel(getActivity(), getUri(), profileCompletion);
        mCurrentPageSequence = mWizardModel.getCurrentPageSequence();

        // Init analytics token
        if (TextUtils.isEmpty(mAnalyticToken)) {
            // A token is only created when none is set; a value from saved state wins over the
            // fresh UTC time string, so restoring keeps the same analytics session.
            final String analyticsToken = TimeUtils.nowUtcString();
            if (savedInstanceState != null) {
                mAnalyticToken = savedInstanceState.getString(KEY_ANALYTICS_TOKEN, analyticsToken);
            } else {
                mAnalyticToken = analyticsToken;
            }
        }

        // Set the callback
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set again once the activity exists; the cast throws ClassCastException if the parent
        // fragment does not implement ModuleCallback.
        if (getParentFragment() != null) {
            setCallback((ModuleCallback) getParentFragment());
        }
    }

    @Override
    protected boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public void onSegmentPeopleLoaded(Person person) {
        // Starts loaders for the person's contact and dossier only when the URI carries a non-zero
        // person id; any failure is reported instead of thrown, which leaves the drafts null.
        try {
            final long personId = ModuleUri.getPersonId(getUri());
            if (personId != 0L) {
                // Load existing contact (if any)
                if (!content().getEdit().hasLoadTask(CONTACT_LOADER_ID)) {
                    final QueryBuilder personQueryBuilder = Content.getInstance().getDao(Contact.class).queryBuilder();
                    // Matches records by the person's local id column.
                    personQueryBuilder.where().eq("person_local_id", personId);
                    content().getEdit().load(CONTACT_LOADER_ID, Contact.class, personQueryBuilder, null);
                }
                // Load existing dossier (if any)
                if (!content().getEdit().hasLoadTask(DOSSIER_LOADER_ID)) {
                    final QueryBuilder dossierQueryBuilder = Content.getInstance().getDao(Dossier.class).queryBuilder();
                    dossierQueryBuilder.where().eq("person_local_id", personId);
                    content().getEdit().load(DOSSIER_LOADER_ID, Dossier.class, dossierQueryBuilder, null);
                }
            }
        } catch (Exception e) {
            CareDroidBugReport.reportWithException(TAG, "Failed to restore or load the dossier info", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Cancel listener
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackButtonPressed();
            }
        });

        if (savedInstanceState != null) {
            // Model data and edited fields are restored before the listener is registered and the
            // pager is built, so the first page tree pass sees the restored answers.
            mWizardModel.load(savedInstanceState.getBundle(KEY_WIZARD_MODEL_DATA));
            mEditedProfileFields = savedInstanceState.getStringArrayList(KEY_ANALYTICS_PROFILE_FIELDS_EDITED);
        }

        mWizardModel.registerListener(this);

        mPagerAdapter = new WizardPagerAdapter(getChildFragmentManager(), this);
        // The limit equals the page count, so the pager keeps every page fragment alive instead of
        // destroying those off screen.
        mPager.setOffscreenPageLimit(mWizardModel.getCurrentPageSequence().size());
        mPager.setAdapter(mPagerAdapter);
        mStepPagerStrip.setOnPageSelectedListener(new StepPagerStrip.OnPageSelectedListener() {
            @Override
            public void onPageStripSelected(int position) {
                // A tap on the step strip is clamped to the last position the adapter exposes, so
                // the strip cannot jump past the adapter's count.
                position = Math.min(mPagerAdapter.getCount() - 1, position);
                if (mPager.getCurrentItem() != position) {
                    mPager.setCurrentItem(position);
                }
            }
        });
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mStepPagerStrip.setCurrentPage(position);
                updateBottomBar();
            }
        });

        // Called once by hand to set the strip's count and the adapter cut-off before any model
        // event arrives; updateBottomBar then matches the buttons to the current position.
        onPageTreeChanged();
        updateBottomBar();

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position equal to the sequence size is the congratulation panel, where the
                // button closes the module instead of advancing.
                if (mPager.getCurrentItem() == mCurrentPageSequence.size()) {
                    onExitAsked(null);
                } else {
                    moveToNextPage();
                }
            }
        });

        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
        });

        return rootView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_onboarding_profile;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The model data, the token and the edited field list are what onCreate and onCreateView
        // read back.
        Bundle bundle = mWizardModel.save();
        outState.putBundle(KEY_WIZARD_MODEL_DATA, bundle);
        outState.putString(KEY_ANALYTICS_TOKEN, mAnalyticToken);
        outState.putStringArrayList(KEY_ANALYTICS_PROFILE_FIELDS_EDITED, mEditedProfileFields);
    }

    @Subscribe
    public void onRestoreContent(RestoreContentEvent event) {
        // Content is only taken when the view is ready, the event has no error and content exists;
        // each loaded record is marked as a draft, and the save task clears that flag when it
        // stores it.
        if (ensureView() && CareAppException.isNull(event.getResult()) && event.getContent() != null) {
            if (event.getLoaderId() == CONTACT_LOADER_ID) {
                Contact contact = (Contact) event.getContent();
                if (contact != null) {
                    mContactDraft = contact;
                    mContactDraft.setIsDraft(true);
                }
            }
            if (event.getLoaderId() == DOSSIER_LOADER_ID) {
                Dossier dossier = (Dossier) event.getContent();
                if (dossier != null) {
                    mDossierDraft = dossier;
                    mDossierDraft.setIsDraft(true);
                }
            }
        }
    }

    @Override
    public Fragment getReviewFragment() {
        return OnboardingProfileReview.newInstance(getUri());
    }

    @Override
    public boolean onBackButtonPressed() {
        // On any step before the congratulation panel the user is asked to confirm leaving; on the
        // panel the module closes directly; the press is always reported as handled.
        if (mPager.getCurrentItem() != mCurrentPageSequence.size()) {
            showCancelDialog();
        } else {
            onExitAsked(null);
        }
        return true;
    }

    @Override
    public Page onGetPage(String key) {
        return mWizardModel.findByKey(key);
    }

    @Override
    public final void moveToNextPage() {
        // The current page is told it is being left before the pager advances, so it can act on
        // its input first.
        final Fragment currentFragment = mPagerAdapter.getCurrentItem();
        if (currentFragment != null && currentFragment instanceof WizardPageListener) {
            ((WizardPageListener) currentFragment).onMoveToNextPage();
        }
        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
    }

    @Override
    public void onExitAsked(Uri result) {
        // The edited fields are sent as one event before the close action is handed to the parent
        // callback.
        trackEditedProfileFields();
        mCallback.onModuleActionAsked(ModuleUri
                .performActionEditCloseSend()
                .withModuleResultUri(result)
                .forPerson(getUri())
                .on("onboarding_profile")
                .build()
        );
    }

    @Override
    public void setPageLocked(boolean locked) {
        // Locking also disables the step strip, so neither swiping nor tapping a step can move the
        // pager.
        mPager.setLocked(locked);
        mStepPagerStrip.setEnabled(!locked);
    }

    @Override
    public List<Page> getCurrentPageSequence() {
        return mCurrentPageSequence;
    }

    /**
     * Runs each time the pager changes page and tells the previous page it was left, so a page can
     * get onMoveToNextPage both here and from moveToNextPage.
     */
    @Override
    public void onPageChanged(Fragment previousFragment, Fragment currentFragment) {
        // Clear the toolbar title.
        getToolbar().setTitle("");

        // Notify the previous page that the pager moved on.
        if (previousFragment != null && previousFragment instanceof WizardPageListener) {
            ((WizardPageListener) previousFragment).onMoveToNextPage();
        }
    }

    @Override
    public void onPageDataChanged(Page page) {
        // Only a change on a required page can move the cut-off; the adapter is refreshed only
        // when the cut-off actually changed.
        if (page.isRequired() && recalculateCutOffPage()) {
            mPagerAdapter.notifyDataSetChanged();
        }
        updateBottomBar();
    }

    @Override
    public void onPageTreeChanged() {
        mCurrentPageSequence = mWizardModel.getCurrentPageSequence();
        // The strip shows one more step than the sequence, for the congratulation panel.
        mStepPagerStrip.setPageCount(mCurrentPageSequence.size() + 1); // + 1 for the congratulation panel
        if (recalculateCutOffPage()) {
            mPagerAdapter.notifyDataSetChanged();
        }
        updateBottomBar();
    }

    @Override
    public void onModuleActionAsked(Uri result) {
        mCallback.onModuleActionAsked(result);
    }

    @Subscribe
    public void onDossierSaved(ContentOperationEvent event) {
        if (ensureView()) {
            // Only the profile save task is handled; the sync is triggered whether the save worked
            // or failed, and a failure is only reported.
            if (event != null && event.getLoaderId() == DOSSIER_SAVER_ID) {
                if (!event.isSuccess()) {
                    CareDroidBugReport.reportWithException(TAG, "Failed to save the dossier info", event.getResult());
                }

                // Trigger the sync
                UiUtils.sync(getContext(), ModuleUri.getPersonId(getUri()), new Integer[]{10});

                final Bundle userArgs = event.getUserArgs();
                if (userArgs != null) {
                    // The exit flag is true only when the save came from the cancel dialog, so
                    // saves from the congratulation panel leave the module open.
                    final boolean closeProfile = userArgs.getBoolean(KEY_SAVE_ARGS_EXIT);
                    if (closeProfile) {
                        onExitAsked(null);
                    }
                }
            }
        }
    }

    private void showCancelDialog() {
        // The positive button keeps the user in the wizard; the negative button saves what was
        // entered so far and closes the module once the save event arrives.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.module_onboarding_dialog_cancel_title)
                .setMessage(R.string.module_onboarding_dialog_cancel_message)
                .setPositiveButton(R.string.module_onboarding_dialog_cancel_nok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        trackPageAnalyticsAction("Abandoned onboarding panel", "Continue onboarding");
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.module_onboarding_dialog_cancel_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        trackPageAnalyticsAction("Abandoned onboarding panel", "Cancel onboarding");
                        saveProfile(true);
                        dialog.dismiss();
                    }
                })
                .show();
    }


    /**
     * Updates the buttons for the pager's current position: on the congratulation panel it posts
     * the done event, locks the pager, starts a save without exit and tracks the view; each call
     * on that position repeats these steps.
     */
    final void updateBottomBar() {
        final int position = mPager.getCurrentItem();
        if (position == mCurrentPageSequence.size()) {
            mNextButton.setText(R.string.pods_wizard_done);
            mNextButton.setTextColor(Color.WHITE);
            mNextButton.setBackgroundColor(CareDroidTheme.getInstance().getPrimaryColor());
            mNextButton.setEnabled(true);
            mPrevButton.setVisibility(View.INVISIBLE);
            EventProvider.getBus().post(OnboardingEvent.done());
            setPageLocked(true);
            saveProfile(false);
            trackOnboardingProfileInteraction("Congrats");
        } else {
            // Any other position indexes the sequence directly, so the position must be lower than
            // its size.
            final Page page = mCurrentPageSequence.get(position);

            trackOnboardingProfileInteraction(page.getAnalyticName());

            // A string resource of 0 means the page has no custom label and the default next text
            // is used.
            if (page.getNextButtonStringRes() != 0) {
                mNextButton.setText(page.getNextButtonStringRes());
            } else {
                mNextButton.setText(R.string.pods_wizard_next);
            }

            boolean nextButtonEnabled = page.isNextButtonEnabled();
            mNextButton.setTextColor(nextButtonEnabled
                    ? CareDroidTheme.getInstance().getPrimaryColor()
                    : mDisabledColor
            );
            // A color of 0 is fully transparent, which clears the filled background used on the
            // congratulation panel.
            mNextButton.setBackgroundColor(0);
            mNextButton.setEnabled(nextButtonEnabled);

            // The back button is hidden on the first page, where there is nothing to go back to.
            mPrevButton.setVisibility(position <= 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Finds the first required page that is not completed and makes it the adapter's cut-off; with
     * none, the cut-off is the sequence size plus one, which covers the congratulation panel. For
     * example, required A completed, optional B and required C not completed gives 2. Returns true
     * only when the value changed, so callers refresh the adapter only then.
     */
    private boolean recalculateCutOffPage() {
        // Cut off the pager adapter at first required page that isn't completed
        int cutOffPage = mCurrentPageSequence.size() + 1;
        for (int i = 0; i < mCurrentPageSequence.size(); i++) {
            final Page page = mCurrentPageSequence.get(i);
            if (page.isRequired() && !page.isCompleted()) {
                cutOffPage = i;
                break;
            }
        }

        if (mPagerAdapter.getCutOffPage() != cutOffPage) {
            mPagerAdapter.setCutOffPage(cutOffPage);
            return true;
        }

        return false;
    }

    /* package */ final void saveProfile(boolean exit) {
        // The exit flag travels in the user args and comes back in the ContentOperationEvent read
        // by onDossierSaved.
        Bundle userArgs = new Bundle();
        userArgs.putBoolean(KEY_SAVE_ARGS_EXIT, exit);
        // The task gets the drafts as they are at this moment; if a loader has not answered yet, a
        // null draft makes the task store nothing.
        Content.getInstance().getEdit().perform(DOSSIER_SAVER_ID,
                new ProfileSaveRunnable(getContext(), getUri(),
                        mCurrentPageSequence, mContactDraft, mDossierDraft), userArgs
        );
    }

    /**
     * A static class holds no reference to the fragment, and the context and page list are held
     * weakly; if either has been collected when the task runs, nothing is written.
     */
    private static final class ProfileSaveRunnable implements RunnableExt {
        private final WeakReference<Context> contextRef;
        private final WeakReference<List<Page>> pagesRef;
        private final Contact contact;
        private final Dossier dossier;

        public ProfileSaveRunnable(Context context, Uri moduleUri, List<Page> currentPageSequence, Contact contact, Dossier dossier) {
            this.contextRef = new WeakReference<>(context);
            this.pagesRef = new WeakReference<>(currentPageSequence);
            this.contact = contact;
            this.dossier = dossier;
        }

        @Override
        public final void run() throws SQLException {
            // Both records are needed; with either one null the task ends without writing
            // anything.
            if (contact != null && dossier != null) {
                final Context context = contextRef.get();
                if (context != null) {
                    // Get the pages regardless if the user did or didn't review them...
                    final List<Page> allPages = pagesRef.get();
                    if (allPages != null) {
                        // Copy the values
                        for (Page page : allPages) {
                            final Bundle data = page.getData();

                            // ... [ name ]
                            if (data.containsKey(OnboardingProfilePageName.NAME)) {
                                contact.setFullName(data.getString(OnboardingProfilePageName.NAME));
                            }

                            // ... [ address ]
                            if (data.containsKey(OnboardingProfilePageAddress.ADDRESS)) {
                                contact.setAddress(data.getString(OnboardingProfilePageAddress.ADDRESS));
                            }

                            // ... [ birth date ]
                            if (data.containsKey(OnboardingProfilePageBirthDate.BIRTH_DATE)) {
                                dossier.setBornOn(data.getString(OnboardingProfilePageBirthDate.BIRTH_DATE));
                            }

                            // ... [ gender ]
                            if (data.containsKey(OnboardingProfilePageGender.GENDER)) {
                                // The gender is given as the displayed text and converted by the
                                // dossier using the context.
                                dossier.setGenderFromDisplay(context, data.getString(OnboardingProfilePageGender.GENDER));
                            }

                            // ... [ allergies ]
                            if (data.containsKey(OnboardingProfilePageAllergies.ALLERGIES)) {
                                dossier.setAllergies(joinNonEmptyLines(data, OnboardingProfilePageAllergies.ALLERGIES));
                            }

                            // ... [ conditions ]
                            if (data.containsKey(OnboardingProfilePageConditions.CONDITIONS)) {
                                dossier.setConditions(joinNonEmptyLines(data, OnboardingProfilePageConditions.CONDITIONS));
                            }
                        }

                        // Store the new version
                        contact.setIsDraft(false);
                        ((ContactDao) Content.getInstance().getSyncableDao(Contact.class, true)).createOrUpdate(contact);
                        // The draft flag is cleared on each record just before it is created or
                        // updated through its DAO; an SQLException from either call ends the task.
                        dossier.setIsDraft(false);
                        ((DossierDao) Content.getInstance().getSyncableDao(Dossier.class, true)).createOrUpdate(dossier);
                    }
                }
            }
        }

        /**
         * Joins a string list, keeping only lines that are not blank after trimming, each followed
         * by a newline; the kept lines are appended untrimmed. For example, ["Pollen", "  ", "
         * Nuts "] gives "Pollen\n Nuts \n", and a missing list gives an empty string.
         */
        private static String joinNonEmptyLines(Bundle pageData, String key) {
            final StringBuilder sb = new StringBuilder();
            final ArrayList<String> lines = pageData.getStringArrayList(key);
            if (lines != null) {
                for (String line : lines) {
                    final String trimmedLine = line.trim();
                    if (!TextUtils.isEmpty(trimmedLine)) {
                        sb.append(line + "\n");
                    }
                }
            }
            return sb.toString();
        }
    }

    /**
     * The event key is the page name plus the session token, so each page's view is sent only once
     * per token even though the bottom bar is refreshed often.
     */
    private void trackOnboardingProfileInteraction(String profilePage) {
        final JSONObject json = new JSONObject();
        Analytics.put(json, "Onboarding type", "Profile");
        Analytics.put(json, "Page", profilePage);
        Analytics.getInstance().trackEventOnce(String.format("%s@%s", profilePage, mAnalyticToken), "Onboarding profile view", json);
    }

    @Override
    public void trackPageAnalyticsAction(String profilePage, String action, JSONObject extraInformation) {
        if (extraInformation == null) {
            extraInformation = new JSONObject();
        }

        final boolean isOnboardingAction = TextUtils.equals(action, "Cancel onboarding") || TextUtils.equals(action, "Continue onboarding");

        if (!isOnboardingAction) {
            if (mEditedProfileFields != null && !mEditedProfileFields.contains(action)) {
                mEditedProfileFields.add(action);
            }
        } else {
            Analytics.put(extraInformation, "Onboarding type", "Profile");
            Analytics.put(extraInformation, "Page", profilePage);
            Analytics.put(extraInformation, "Action", action);
            Analytics.getInstance().trackEventOnce(String.format("%s@%s", action, mAnalyticToken), "Onboarding profile action", extraInformation);
        }

    }

    @Override
    public void trackPageAnalyticsAction(String profilePage, String action) {
        // Uses a fresh, empty set of extra information.
        trackPageAnalyticsAction(profilePage, action, null);
    }

    private void trackEditedProfileFields() {
        if (mEditedProfileFields != null && !mEditedProfileFields.isEmpty()) {
            // Merge the information into one event
            final String[] fields = mEditedProfileFields.toArray(new String[0]);
            final JSONObject json = new JSONObject();
            Analytics.put(json, "Onboarding type", "Profile");
            Analytics.put(json, "Fields", fields);
            Analytics.getInstance().trackEventOnce(String.format("%s@%s", Arrays.toString(fields), mAnalyticToken), "Onboarding profile action", json);
        }
    }
}
