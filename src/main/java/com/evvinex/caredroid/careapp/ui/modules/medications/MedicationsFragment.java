/*
 * Shows one person's medication list and reacts to each load. onCreate builds the query, adapter
 * and post-processor from the module URI. The base class then drives the loader through getLoader.
 * onLoadFinished toggles the empty-state footer card, the toolbar share action and the showcase
 * hint. Clicks, the add button and other navigation become module URIs passed to mCallback, which
 * is the parent fragment or a fallback. Otto bus sync events drive the pull-to-refresh spinner,
 * and a successful confirm operation starts a new sync.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.cards.AdherenceProgressCard;
import com.evvinex.caredroid.careapp.ui.cards.CardScanUpload;
import com.evvinex.caredroid.careapp.ui.cards.MedicationsActiveCardEmptyState;
import com.evvinex.caredroid.careapp.ui.cards.MedicationsCardScanStatus;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.common.ExpandedReminder;
import com.evvinex.caredroid.careapp.ui.modules.config.ToolbarParameters;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnButton;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.RecyclerViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.ListProcessor;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.pods.showcaseview.ShowcaseView;
import android.support.v4.widget.SwipeRefreshLayout;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.json.JSONObject;

@ModuleFragment(
        action = "view",
        name = "medications"
)
public class MedicationsFragment extends BaseProgressCollectionFragment
        implements View.OnClickListener, ModuleCallback {

    private static final String TAG = MedicationsFragment.class.getCanonicalName();

    /**
     * Read in onCreate from the "medications" entry of ModulesProvider; onAddMedicationClicked
     * treats a null value as manual entry.
     */
    protected MedicationLocalSettings mSettings;

    /**
     * Built once in onCreate from the module URI and reused by every loader that getLoader
     * creates.
     */
    private PreparedQuery<Medication> mMedicationsQuery;
    private RecyclerView.LayoutManager mLayoutManager;
    private MedicationsAdapter mMedicationsAdapter;
    /**
     * Post-processes loaded medications for the person id in the URI, using
     * ExpandedMedicationReminderProvider to get each medication's reminders.
     */
    private MedicationsAdapter.MedicationsPostProcessor mMedicationsPostProcessor;
    /**
     * Returned by getScrollableContainer; it has no scrollable view until onCreateView points it
     * at the medication list.
     */
    private final RecyclerViewScrollableContainer mRecyclerViewScrollableContainer = new
            RecyclerViewScrollableContainer();

    private Person mSelectedPerson;
    /**
     * Last view state sent to analytics. onLoadFinished tracks a new event only when the derived
     * state differs from this one, so repeated loads with the same outcome send nothing.
     */
    private String mIndexViewedView;
    /**
     * Never null: it starts as the fallback, and setCallback swaps a null argument for that same
     * fallback.
     */
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    public static MedicationsFragment newInstance(final Uri args) {
        return setupInstance(new MedicationsFragment(), args);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the medications module to return MedicationLocalSettings; any other
        // settings type makes it throw ClassCastException.
        mSettings = (MedicationLocalSettings) ModulesProvider.getInstance().get("medications").getModuleSettings();
        mMedicationsQuery = MedicationsAdapter.buildMedicationsQuery(content(), getUri());
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        // The adapter shares the layout manager that onCreateView later sets on the list, and it
        // receives this fragment as its last argument.
        mMedicationsAdapter = new MedicationsAdapter(getContext(), getCardsWrapper(), getUri(), mLayoutManager, this);

        mMedicationsPostProcessor = new MedicationsAdapter.MedicationsPostProcessor(
                getActivity(),
                ModuleUri.getPersonId(getUri()),
                new ExpandedMedicationReminderProvider());

        // getParentFragment() is null for a fragment with no parent, and setCallback turns that
        // into the fallback. A parent that is not a ModuleCallback makes the cast throw.
        setCallback((ModuleCallback) getParentFragment());
    }

    public void setCallback(@Nullable ModuleCallback callback) {
        mCallback = callback != null ? callback : ModuleCallback.Fallback.INSTANCE;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // The single-shot key embeds the person id from the URI, so each person gets a separate
        // key for the add-button hint.
        mShowcaseView = new ShowcaseView.Builder(getActivity())
                .setTarget(mFloatingActionButton)
                .setDelay(ViewUtils.getMediumAnimTime(getActivity()))
                .singleShot(String.format(SHOWCASE_SINGLE_SHOT_ID_PREFIX, ModuleUri.getPersonId(getUri())))
                .setContentText(R.string.module_medication_list_showcase)
                .build();

        // The click starts the add flow first and then hides the hint that points at this button.
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddMedicationClicked();
                mShowcaseView.hide();
            }
        });

        mMedicationsList.setLayoutManager(mLayoutManager);
        for (final RecyclerView.ItemDecoration decoration : mMedicationsAdapter.getItemDecorations()) {
            mMedicationsList.addItemDecoration(decoration);
        }

        mRecyclerViewScrollableContainer.setScrollableView(mMedicationsList);

        // Reflects a sync that is already running when the view is built, rather than waiting for
        // the next SyncEvent.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());
        mSwipeRefreshLayout.setSwipeableChildren(new int[]{R.id.module_medication_list});
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sync();
            }
        });

        // addCards runs after attach, so the cards it registers go into the wrapper that is bound
        // to this list.
        getCardsWrapper().attach(mMedicationsList);
        addCards();

        Analytics.getInstance().incrementProperty("Medication list viewed", 1.0);
        Analytics.getInstance().showNotification(getActivity());

        return view;
    }

    /**
     * Registers four preloaded, animated cards. Adherence, scan upload and scan status go in the
     * header at positions 2, 3 and 4, and the empty-state card goes in the footer at position 0.
     * onLoadFinished later attaches or detaches the empty-state card for each result.
     */
    private void addCards() {
        long duration = ViewUtils.getLongAnimTime(getContext());
        getCardsWrapper().add(
                CardsWrapper.Builder
                        .createWithAnimation(MedicationsFragment.CARD_ADHERENCE, duration)
                        .inHeader()
                        .atPosition(CARD_ADHERENCE_POSITION)
                        .withFrontCard(AdherenceProgressCard.newInstance(getUri()))
                        .preLoad()
        );
        getCardsWrapper().add(
                CardsWrapper.Builder
                        .createWithAnimation(MedicationsFragment.CARD_MEDICATION_SCAN_UPLOAD, duration)
                        .inHeader()
                        .atPosition(CARD_MEDICATION_SCAN_UPLOAD_POSITION)
                        .withFrontCard(CardScanUpload.newInstance(getUri()))
                        .preLoad()
        );
        getCardsWrapper().add(
                CardsWrapper.Builder
                        .createWithAnimation(CARD_MEDICATION_SCAN, duration)
                        .inHeader()
                        .atPosition(CARD_MEDICATION_SCAN_POSITION)
                        .withFrontCard(MedicationsCardScanStatus.newInstance(getUri()))
                        .preLoad()
        );
        getCardsWrapper().add(
                CardsWrapper.Builder
                        .createWithAnimation(MedicationsFragment.CARD_EMPTY_STATE, duration)
                        .inFooter()
                        .atPosition(CARD_EMPTY_STATE_POSITION)
                        .withFrontCard(MedicationsActiveCardEmptyState.newInstance(getUri()))
                        .preLoad()
        );
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setWaitForLoadCollectionForPersonId(ModuleUri.getPersonId(getUri()));
    }

    @Override
    public boolean onBackButtonPressed() {
        // When the hint is showing, hide() returns true and the press is consumed; otherwise the
        // base class handles back.
        if (mShowcaseView != null && mShowcaseView.hide()) {
            return true;
        }
        return super.onBackButtonPressed();
    }

    @Override
    public void onModuleActionAsked(Uri uri) {
        // Also used by onLoadFinished to open the viewer for the first medication when it is
        // active.
        mCallback.onModuleActionAsked(uri);
    }

    @Override
    protected boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public void onSegmentPeopleLoaded(@Nullable Person person) {
        mSelectedPerson = person;
    }

    @Override
    protected int getLoaderId() {
        return MEDICATIONS_LOADER_ID;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_medications;
    }

    @Override
    protected int getContentType() {
        return 2;
    }

    @Override
    protected Loader getLoader(int id, Bundle args) {
        return Content.getInstance()
                .getDao(Medication.class)
                .getSessionListLoader(
                        getActivity(),
                        mMedicationsQuery,
                        true, mMedicationsPostProcessor);
    }

    /**
     * Derives a view-state label from each load. For example, a first load with two active
     * medications gives "Medications" and one tracking call. A reload with the same result tracks
     * nothing, and an empty load then gives "Zero state static" and tracks again.
     */
    @Override
    public void onLoadFinished(Loader loader, LoaderResult result) {
        super.onLoadFinished(loader, result);
        String adapterDebug;
        if (mCollectionCount != 0) {
            getCardsWrapper().detachFromView(CARD_EMPTY_STATE);
            showShareIcon();
            mShowcaseView.show();

            // Only the first medication item decides whether the list counts as active
            boolean hasActiveItem = false;
            // The adapter's items may include entries that are not medications; those are skipped
            // until the first MedicationItem, and the loop ends there either way.
            for (MedicationsAdapter.Item item : mMedicationsAdapter.getItems()) {
                if (item instanceof MedicationsAdapter.MedicationItem) {
                    MedicationsAdapter.Item medicationItem = item;
                    Medication medication = ((MedicationsAdapter.MedicationItem) medicationItem).mMedicationExpandedReminder.mParent;
                    if (medication.isReallyActive()) {
                        hasActiveItem = true;
                        onModuleActionAsked(ModuleUtils.viewerUriForModel(getUri(), medication));
                    }
                    break;
                }
            }
            adapterDebug = hasActiveItem ? "Medications" : "Medications inactive";
        } else {
            getCardsWrapper().attachToView(CARD_EMPTY_STATE);
            removeShareIcon();
            adapterDebug = "Zero state static";
        }

        if (!TextUtils.equals(adapterDebug, mIndexViewedView)) {
            mIndexViewedView = adapterDebug;
            trackMedicationIndexViewed(mIndexViewedView);
        }
    }

    /**
     * Sends toolbar action code 2 to everyone, with no menu parameters, unlike showShareIcon.
     */
    private void removeShareIcon() {
        mCallback.onModuleActionAsked(ModuleUri.perform("toolbar", ToolbarParameters.create().performAction(2).toActionParameters()).forEveryone().build());
    }

    /**
     * Sends toolbar action code 3 with a share menu item, whose click opens
     * "medications_share_previews" modally for this fragment's person.
     */
    private void showShareIcon() {
        mCallback.onModuleActionAsked(ModuleUri.perform("toolbar", ToolbarParameters.create().performAction(3)
                .withMenuParameters(ToolbarParameters.MenuParameters.builder()
                        .icon(R.drawable.ic_action_social_share)
                        .title(R.string.menu_share)
                        .clickAction(ModuleUri.performActionView().modal().forPerson(getUri()).on("medications_share_previews").build())
                        .build())
                .toActionParameters()).forEveryone().build());
    }

    /**
     * Records the state under the "View" key, together with whether the URI addresses everyone.
     */
    private void trackMedicationIndexViewed(String viewState) {
        JSONObject jsonObject = new JSONObject();
        Analytics.put(jsonObject, "View", viewState);
        Analytics.getInstance().trackModuleViewed("Medication", ModuleUri.isEveryone(getUri()), jsonObject);
    }

    /**
     * Manual entry is the default: null settings or the type-it-manually setting open the add
     * form, and any other setting opens the medication scanner. Analytics records which path was
     * taken.
     */
    final void onAddMedicationClicked() {
        if (mSettings == null || mSettings.isTypeItManually()) {
            Analytics.getInstance().trackItemInitialized("Medication", "Plus Button", "Medications", "Form");
            mCallback.onModuleActionAsked(ModuleUri.performActionAdd().forPerson(getUri()).on("medications").build());
        } else {
            Analytics.getInstance().trackItemInitialized("Medication", "Plus Button", "Medications", "Camera");
            mCallback.onModuleActionAsked(ModuleUri.performActionScanMedication().forPerson(getUri()).on("medications").build());
        }
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mRecyclerViewScrollableContainer;
    }

    @Override
    protected AdapterExt getAdapter() {
        return mMedicationsAdapter;
    }

    /**
     * Clicked views carry their data as a tag under R.id.list_item_value: a row root holds an
     * ExpandedReminder and a header link holds a Uri. Views with a missing tag or a missing parent
     * are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.list_item_medication_root) {
            final ExpandedReminder expandedReminder = (ExpandedReminder) view.getTag(R.id.list_item_value);
            if (expandedReminder != null && expandedReminder.mParent != null) {
                // The cast requires every row's reminder parent to be a Medication.
                Medication medication = (Medication) expandedReminder.mParent;
                mCallback.onModuleActionAsked(
                        ModuleUri.performActionViewer()
                                .withBundleArgument(ViewUtils.makeScaleUpOptions(view), "activity_options")
                                .forPerson(getUri())
                                .on("medications")
                                .withId(medication.getLocalId())
                                .build()
                );
            }
        } else if (view.getId() == R.id.list_item_medication_header_link) {
            final Uri ciUri = (Uri) view.getTag(R.id.list_item_value);
            if (ciUri != null) {
                mCallback.onModuleActionAsked(ModuleUri.performActionCiUri(ciUri.toString()).forPerson(getUri()).build());
            }
        }
    }

    @Subscribe
    public void onSyncMedicationsChanged(MedicationsSyncEvent event) {
        // Hands medication-specific sync results and progress to the base class's collection
        // handling.
        onSyncCollectionChange(event.getLocalId(), event.getResult(), event.getProgress());
    }

    @Subscribe
    @Override
    public void onSyncChanged(SyncEvent event) {
        // Only successful events whose entity still exists keep the spinner: progress 0 shows it,
        // progress 100 falls through to hide it, and other values leave it unchanged. Every other
        // event hides it.
        if (!event.isFailed() && !event.isEntityGone()) {
            switch (event.getProgress()) {
                case 0:
                    mSwipeRefreshLayout.setRefreshing(true);
                    return;
                case 100:
                    break;
                default:
                    return;
            }
        }
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Subscribe
    public void onTapConfirmOperationEvent(ContentOperationEvent event) {
        // Re-syncs only after a successful medication confirm operation, and only once
        // onSegmentPeopleLoaded has supplied a non-null person.
        if (event != null && event.isSuccess() && event.getLoaderId() == MedicationUtils.MEDICATION_CONFIRM_UPDATE_ID && mSelectedPerson != null) {
            sync();
        }
    }

    /**
     * Gives a medication's reminders, dropping any whose edition operation is DELETED. The
     * argument is cast to Medication, so any other type throws.
     */
    static class ExpandedMedicationReminderProvider implements ExpandedReminder.ReminderProvider {

        @Override
        public List<MedicationReminder> getReminders(Object medication) {
            return ListProcessor.fromCollection(((Medication) medication).getReminders())
                    .filter(new ListProcessor.ListFilter<MedicationReminder>() {
                        @Override
                        public boolean accept(@Nullable MedicationReminder reminder) {
                            return reminder.getEdition().getOperation() != State.Operation.DELETED;
                        }
                    })
                    .toList();
        }
    }

    /**
     * Ids are drawn from Authorities.nextId() when the class initializes, and addCards pairs them
     * with the positions below.
     */
    public static final long CARD_REFILL_BUTTON = Authorities.nextId();
    public static final long CARD_MEDICATION_SCAN = Authorities.nextId();
    public static final long CARD_MEDICATION_SCAN_UPLOAD = Authorities.nextId();
    public static final long CARD_EMPTY_STATE = Authorities.nextId();
    public static final long CARD_ADHERENCE = Authorities.nextId();

    public static final int CARD_REFILL_BUTTON_POSITION = 1;
    public static final int CARD_ADHERENCE_POSITION = 2;
    public static final int CARD_EMPTY_STATE_POSITION = 0;
    public static final int CARD_MEDICATION_SCAN_UPLOAD_POSITION = 3;
    public static final int CARD_MEDICATION_SCAN_POSITION = 4;

    /**
     * Built in onCreateView and shown after each non-empty load; it is null before the view
     * exists, which onBackButtonPressed checks.
     */
    ShowcaseView mShowcaseView;
    /**
     * Assigned by MedicationsFragment_ViewBinding from the inflated layout and cleared again on
     * unbind.
     */
    @BindView(R.id.module_medication_list_swipe_refresh)
    SwipeRefreshLayoutExt mSwipeRefreshLayout;
    @BindView(R.id.module_medication_list)
    RecyclerView mMedicationsList;
    @BindView(R.id.module_medications_fab)
    QuickReturnButton mFloatingActionButton;
    /**
     * Format string whose %d receives the person id in onCreateView.
     */
    private static final String SHOWCASE_SINGLE_SHOT_ID_PREFIX = Authorities.tokenName(TAG, "showcasePlusButton.%d");

    /**
     * Returned by getLoaderId to identify this fragment's medication loader.
     */
    public static final int MEDICATIONS_LOADER_ID = Authorities.loaderId(TAG, "medications.loader.id");
}
