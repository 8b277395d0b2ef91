/*
 * Shows one person's journals as a list fed by a loader and adapter, with a bottom add button that
 * hides and returns on scroll, swipe-to-refresh and an empty-state card. Setup is spread over the
 * lifecycle: onAttach registers the card, onCreate picks the callback and builds the adapter,
 * onCreateView wires the views, and onActivityCreated hands the person id to the base class. Each
 * finished load toggles the empty-state card, and the first load with rows opens the first
 * journal. Clicks, add and action-mode requests all become module URIs passed to mCallback. Sync
 * events drive the refresh spinner and feed collection changes to the base class.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.sync.JournalsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.cards.JournalCardEmptyState;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.VideoUploadCheckTask;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnAddButton;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.IntExt;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import com.squareup.otto.Subscribe;

@ModuleFragment(action = "view", name = "journal")
public class JournalsFragment extends BaseProgressCollectionFragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        ModuleCallback, JournalsAdapter.Callback, SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = JournalsFragment.class.getSimpleName();
    /**
     * The same id is returned by getLoaderId, so the base class and getLoader refer to this one
     * loader.
     */
    public static final int JOURNALS_LIST_LOADER_ID = Authorities.generateLoaderId(TAG, "journalsListLoader");

    public static final int CARD_EMPTY_STATE_POSITION = 0;
    /**
     * Static, so every instance of this fragment uses the same card id, generated once.
     */
    public static final long CARD_EMPTY_STATE_ID = Authorities.generateId();

    /**
     * Owns the async tasks started here; onDestroy cancels them all.
     */
    private final EnhancedAsyncTask.Tracker mTracker = new EnhancedAsyncTask.Tracker();
    private final ListViewScrollableContainer mListViewScrollableContainer = new ListViewScrollableContainer();
    /**
     * Never null, because setCallback turns null into Fallback.INSTANCE, so callers skip null
     * checks.
     */
    ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    @BindView(R.id.module_journal_quick_return)
    QuickReturnLayout mQuickReturnLayout;
    @BindView(R.id.module_journal_list)
    ListView mJournalsList;
    @BindView(R.id.module_journal_swipe_refresh)
    SwipeRefreshLayoutExt mSwipeRefreshLayout;

    private JournalsAdapter mJournalsAdapter;
    private VideoUploadCheckTask mVideoUploadCheckTask;
    /**
     * Set on the first load with rows, so the first journal opens automatically only once per
     * fragment instance.
     */
    private boolean mFirstJournalShown;

    //------------------------------------------------
    // Creation
    //------------------------------------------------

    public static JournalsFragment newInstance(Uri uri) {
        // getUri reads the URI back from these arguments, so the fragment needs this argument,
        // which this factory sets.
        JournalsFragment fragment = new JournalsFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(arguments);
        return fragment;
    }

    //------------------------------------------------
    // Cycle
    //------------------------------------------------

    public void setCallback(ModuleCallback callback) {
        mCallback = callback == null ? Fallback.INSTANCE : callback;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The card is registered here, before onCreateView attaches the wrapper to the list, and
        // is later shown or hidden by id in onLoadFinished.
        CardsWrapper cardsWrapper = getCardsWrapper();
        cardsWrapper.add(CardsWrapper.Builder
                        .create(CARD_EMPTY_STATE_ID).inFooter().atPosition(CARD_EMPTY_STATE_POSITION)
                        .withFrontCard(JournalCardEmptyState.newInstance(getUri()))
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent fragment must implement ModuleCallback or the cast throws; with no parent the
        // fallback callback is used.
        setCallback((ModuleCallback) getParentFragment());

        Analytics.getInstance().trackModuleViewed("All Journals", ModuleUri.isEveryone(getUri()));
        mJournalsAdapter = new JournalsAdapter(getBaseActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The bound fields used from here on must already be set when the super call returns.
        mQuickReturnLayout.attachQuickReturnToBottom(R.layout.journal_sticky_view);

        // Starts in the current sync state, so a sync already running shows the spinner without
        // waiting for the next event.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());
        mSwipeRefreshLayout.setOnRefreshListener(this);

        ((QuickReturnAddButton) mQuickReturnLayout.findQuickReturnBottomView(R.id.journal_sticky_view_action_add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.onModuleActionAsked(ModuleUri.performActionAdd().forPerson(getUri()).on("journal").build());
            }
        });

        mJournalsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mJournalsList.setOnItemClickListener(this);
        mJournalsList.setOnItemLongClickListener(this);
        // The quick-return layout listens to list scrolling, which lets the bottom add button hide
        // and return.
        mJournalsList.setOnScrollListener(mQuickReturnLayout);
        mListViewScrollableContainer.setScrollableView(mJournalsList);

        getCardsWrapper().attach(mJournalsList);
        // Passing false makes the padding footer unselectable, so it does not react like a journal
        // row.
        mJournalsList.addFooterView(createBottomPaddingView(), null, false);
        return view;
    }

    @Override
    public void onDestroy() {
        // Tasks are cancelled before the base class tears down.
        mTracker.cancelAll();

        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Called before the super call, so the person id is already in place while the base
        // class's onActivityCreated runs.
        setWaitForLoadCollectionForPersonId(ModuleUri.getPersonId(getUri()));
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult data) {
        super.onLoadFinished(loader, data);

        // With no journals only the empty-state card shows. Otherwise the first row is opened
        // straight away, but only on the first finished load with journals.
        if (mCollectionCount == 0) {
            getCardsWrapper().attachToView(CARD_EMPTY_STATE_ID);
        } else {
            getCardsWrapper().detachFromView(CARD_EMPTY_STATE_ID);
            if (!mFirstJournalShown) {
                mFirstJournalShown = true;
                // Row 0 is the first journal; column 0 of the cursor holds its local id, as in the
                // click handlers.
                Cursor cursor = (Cursor) mJournalsAdapter.getItem(0);
                long journalId = cursor.getLong(0);
                mCallback.onModuleActionAsked(ModuleUtils.viewerUriForLocalId(getUri(), journalId));
            }
        }
    }

    //------------------------------------------------
    // Listener
    //------------------------------------------------

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // List positions count header views but adapter positions do not; with one header, a click
        // at position 1 maps to adapter row 0. The null check skips rows for which the adapter
        // gives no cursor.
        Cursor journalItem = (Cursor) mJournalsAdapter.getItem(position - mJournalsList.getHeaderViewsCount());
        if (journalItem != null) {
            mCallback.onModuleActionAsked(ModuleUri.performActionViewer().forPerson(getUri()).on("journal").withId(journalItem.getLong(0)).build());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        Cursor item = (Cursor) mJournalsAdapter.getItem(position - mJournalsList.getHeaderViewsCount());
        if (item != null) {
            // Column 6 tells whether the journal may be deleted
            if (!IntExt.intToBoolean(item.getInt(6))) {
                CareDroidToast.showTextResource(getBaseActivity(), R.string.module_journal_list_cannot_be_deleted, CareDroidToast.Style.INFO);
            } else {
                // The action mode gets a result URI for this journal's id and this fragment as its
                // callback.
                startActionMode(new JournalActionMode(getActivity(),
                                ModuleUri.performResult().forPerson(getUri()).on(
                                        "journal").withId(item.getLong(0)).build(), this)
                );
            }
        }
        // Returning true consumes the long press, so onItemClick does not fire for the same touch.
        return true;
    }

    @Override
    public void onJounalViewerAsked(long journalId) {
        mCallback.onModuleActionAsked(ModuleUri.performActionViewer().forPerson(getUri()).on("journal").withId(journalId).build());
    }

    @Override
    public void onVideoPlaybackAsked(String url) {
        // Only one check runs at a time; a playback request made while a check is running is
        // ignored.
        if (!mTracker.isRunning(mVideoUploadCheckTask)) {
            mVideoUploadCheckTask = new VideoUploadCheckTask(getBaseActivity(), mTracker);
            mVideoUploadCheckTask.executeSerial(Uri.parse(url));
        }
    }

    @Override
    public void onRefresh() {
        // Starts a sync for this person; the 1 matches the value from getContentType.
        UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()), 1);
    }

    @Subscribe
    @Override
    public void onSyncChanged(SyncEvent event) {
        if (getView() == null || !isAdded() || mQuickReturnLayout == null) {
            // The fragment's views are not ready yet
            return;
        }

        // For non-failed events whose entity still exists, progress 0 shows the spinner and 100 hides
        // it; other progress values leave it unchanged. Every other event hides it.
        if (!event.isFailed() && !event.isEntityGone()) {
            if (event.getProgress() == 0) {
                mSwipeRefreshLayout.setRefreshing(true);
            } else if (event.getProgress() == 100) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Subscribe
    public void onSyncJournalEntriesChanged(JournalsSyncEvent event) {
        new StringBuilder("onSyncJournalEntriesChanged(): event: ").append(event);
        // The base class handles the collection change for this entity id, result and progress.
        onSyncCollectionChange(event.getLocalId(), event.getResult(), event.getProgress());
    }

    //------------------------------------------------
    // Adapter
    //------------------------------------------------

    @Override
    protected AdapterExt getAdapter() {
        return mJournalsAdapter;
    }

    @Override
    protected Loader getLoader(int id, Bundle args) {
        return JournalsAdapter.createJournalsLoader(getBaseActivity(), ModuleUri.getPersonId(getUri()));
    }

    @Override
    protected int getLoaderId() {
        return JOURNALS_LIST_LOADER_ID;
    }

    @Override
    protected int getContentType() {
        return 1;
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mListViewScrollableContainer;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_journal;
    }

    @Override
    public Uri getUri() {
        // Reads the URI stored by newInstance.
        return getArguments().getParcelable(KEY_FRAGMENT_URI_ARG);
    }

    @Override
    public void onModuleActionAsked(Uri targetUri) {
        // Requests from child views and action modes go to the same callback as this fragment's
        // own requests.
        mCallback.onModuleActionAsked(targetUri);
    }
}
