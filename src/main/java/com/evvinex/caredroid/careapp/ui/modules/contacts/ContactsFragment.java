/*
 * Shows the contacts of one person, or in everyone mode all contacts narrowed by a beloveds
 * filter, and sends navigation requests to a ModuleCallback, normally the parent fragment.
 * onCreate builds the adapter. onCreateView wires the quick-return bars, the swipe refresh and the
 * list. onActivityCreated lets the base class load the collection through getLoader.
 * onLoadFinished either shows the empty-state card registered in onAttach or asks the callback to
 * open the viewer for the first row. Sync events drive the refresh spinner, and the filter dialog
 * returns a new filter through onBelovedsFilterApplyAsked, which restarts the loader.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.sync.ContactsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.cards.ContactsCardEmptyState;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.allcontacts.BelovedsFilterDialogFragment;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnAddButton;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnBelovedsFilter;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;
import android.support.v4.widget.SwipeRefreshLayout;
import com.squareup.otto.Subscribe;

@ModuleFragment(action = "view", name = {"contacts", "all_contacts"})
public class ContactsFragment extends BaseProgressCollectionFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        ModuleCallback,
        BelovedsFilterDialogFragment.Callback,
        SwipeRefreshLayout.OnRefreshListener {

    // Also used as the namespace from which the dialog tag and the loader id below are derived.
    public static final String TAG = ContactsFragment.class.getSimpleName();

    private static final String FRAG_TAG_FILTER_BELOVEDS = Authorities.keyName(TAG, "fragmentTagFilterBeloveds");

    private static final int CONTACTS_LIST_LOADER_ID = Authorities.loaderId(TAG, "contactsListLoader");

    // Id of the empty-state card in the cards wrapper: registered in onAttach, then attached or
    // detached in each onLoadFinished.
    public static final long CARD_EMPTY_STATE_ID = Authorities.nextId();
    public static final int CARD_EMPTY_STATE_POSITION = 0;

    private QuickReturnLayout mQuickReturnLayout;

    private QuickReturnBelovedsFilter mQuickReturnBelovedsFilterView;
    private Button mBelovedsFilterBton;

    private SwipeRefreshLayoutExt mSwipeRefreshLayout;
    private ListView mContactsList;

    private ContactsAdapter mContactsAdapter;

    private final ListViewScrollableContainer mListViewScrollableContainer = new ListViewScrollableContainer();

    private BelovedsFilterDialogFragment mBelovedsFilterDialog;
    // Current beloveds filter: replaced by the dialog's result, read by getLoader in everyone mode
    // and used for the filter button label in onCreateView.
    private BelovedsFilterDialogFragment.Filter mBelovedsFilter = BelovedsFilterDialogFragment.Filter.create();

    // Never null, because setCallback swaps a null argument for the fallback, so every call site
    // can invoke it without checks.
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    // The Uri stored here is the only source of getUri, on which the everyone-mode checks and the
    // person id lookups all depend.
    public static ContactsFragment newInstance(final Uri uri) {
        final ContactsFragment f = new ContactsFragment();
        final Bundle args = new Bundle();

        // Put the module Uri into argument
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);

        f.setArguments(args);
        return f;
    }

    public void setCallback(final ModuleCallback callback) {
        mCallback = (callback == null ? ModuleCallback.Fallback.INSTANCE : callback);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Registered in the footer at position 0 but not shown yet; onLoadFinished attaches it to
        // the list only when the loaded collection is empty.
        getCardsWrapper().add(CardsWrapper.Builder.create(CARD_EMPTY_STATE_ID).inFooter().atPosition(CARD_EMPTY_STATE_POSITION)
                .withFrontCard(ContactsCardEmptyState.newInstance(getUri())));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws if a parent fragment exists but does not implement ModuleCallback; a
        // null parent ends up as the fallback through setCallback.
        final ModuleCallback parentFragment = (ModuleCallback) getParentFragment();
        setCallback(parentFragment);

        Analytics.getInstance().trackModuleViewed("Contact", ModuleUri.isEveryone(getUri()));
        // The adapter gets the same isEveryone flag that getLoader uses to choose between the
        // per-person and the all-contacts loader.
        mContactsAdapter = new ContactsAdapter(getContext(), ModuleUri.isEveryone(getUri()));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // Create the quick return layout where we can place anything at bottom and top
        mQuickReturnLayout = (QuickReturnLayout) view.findViewById(R.id.module_contact_quick_return);
        // Initialize the bottom banner
        mQuickReturnLayout.attachQuickReturnToBottom(R.layout.contact_sticky_view);
        // The add button is always present; only in everyone mode does the block below recolor it
        // to the theme's primary color.
        final QuickReturnAddButton addBton = (QuickReturnAddButton) mQuickReturnLayout.findQuickReturnBottomView(R
                .id.contact_sticky_view_action_add);
        addBton.setOnClickListener(this);

        // Initialize the top view only on everyone mode
        if (ModuleUri.isEveryone(getUri())) {
            mQuickReturnBelovedsFilterView = new QuickReturnBelovedsFilter(getActivity());
            mQuickReturnLayout.attachQuickReturnToTop(mQuickReturnBelovedsFilterView);

            mBelovedsFilterBton = (Button) mQuickReturnLayout.findQuickReturnTopView(R.id
                    .view_quick_return_beloveds_filter_selector_bton);
            mBelovedsFilterBton.setText(mBelovedsFilter.formatSelection(getActivity()));
            mBelovedsFilterBton.setOnClickListener(this);

            // Reattach the callback to an already shown dialog, if any
            mBelovedsFilterDialog = (BelovedsFilterDialogFragment) getFragmentManager()
                    .findFragmentByTag(FRAG_TAG_FILTER_BELOVEDS);
            if (mBelovedsFilterDialog != null) {
                mBelovedsFilterDialog.setCallback(this);
            }

            // Change the add button color
            addBton.setColorNormal(CareDroidTheme.getInstance().getDefaultTheme().primaryColor);
        }

        mSwipeRefreshLayout = (SwipeRefreshLayoutExt) view.findViewById(R.id.module_contact_swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // If a sync is already running when the view is built, the spinner starts at once, and
        // onSyncChanged later stops it on completion or failure.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());

        // List
        mContactsList = (ListView) view.findViewById(R.id.module_contact_list);
        mContactsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mContactsList.setOnItemClickListener(this);
        mContactsList.setOnItemLongClickListener(this);
        mContactsList.setOnScrollListener(mQuickReturnLayout);
        mListViewScrollableContainer.setScrollableView(mContactsList);

        if (ModuleUri.isEveryone(getUri())) {
            // This non-selectable padding header sits under the top filter bar; because it counts
            // as a header, the item handlers subtract getHeaderViewsCount from list positions.
            mContactsList.addHeaderView(createTopPaddingView(), null, false);
        }

        getCardsWrapper().attach(mContactsList);
        mContactsList.addFooterView(createBottomPaddingView(), null, false);

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // Wait until the collection of the person is loaded
        setWaitForLoadCollectionForPersonId(ModuleUri.getPersonId(getUri()));
        // The wait is set before super runs, so the base class already knows which person's
        // collection to wait for when its own onActivityCreated executes.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onLoadFinished(final Loader loader, final LoaderResult result) {
        super.onLoadFinished(loader, result);
        // mCollectionCount is inherited state, read here only after super.onLoadFinished has
        // handled the result.
        if (mCollectionCount == 0) {
            // Use the background color behind the empty state card
            mContactsList.setBackgroundColor(getResources().getColor(R.color.background));
            getCardsWrapper().attachToView(CARD_EMPTY_STATE_ID);
        } else {
            // A non-empty list gets a white background and hides the empty card, then immediately
            // opens the viewer for adapter row 0, whose first column supplies the local id.
            mContactsList.setBackgroundColor(Color.WHITE);
            getCardsWrapper().detachFromView(CARD_EMPTY_STATE_ID);

            // Forward the first result.
            final long patientId = ((Cursor) mContactsAdapter.getItem(0)).getLong(0);

            // Always perform viewer
            mCallback.onModuleActionAsked(ModuleUtils.viewerUriForLocalId(getUri(), patientId));
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.contact_sticky_view_action_add:
                // Asks for the add action on "contacts" for the person named in this fragment's
                // Uri.
                mCallback.onModuleActionAsked(ModuleUri.performActionAdd()
                        .forPerson(getUri())
                        .on("contacts")
                        .build());
                break;

            case R.id.view_quick_return_beloveds_filter_selector_bton:
                // No saved state is passed, so the dialog opens fresh, seeded with the current
                // filter.
                showBelovedsFilterDialog(null);
                break;

            default:
                break;
        }
    }

    // List view handler
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // In everyone mode one padding header precedes the rows, so a tap at list position 1 maps
        // to adapter item 0; a null item is ignored and nothing is forwarded.
        final Cursor item = (Cursor) mContactsAdapter.getItem(position - mContactsList.getHeaderViewsCount());
        if (item != null) {
            mCallback.onModuleActionAsked(ModuleUri.performActionViewer()
                    .forPerson(getUri())
                    .on("contacts")
                    .withId(item.getLong(0))
                    .build());
        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The long click is always consumed by returning true, whether or not the contact may be
        // deleted.
        final Cursor item = (Cursor) mContactsAdapter.getItem(position - mContactsList.getHeaderViewsCount());
        if (item != null) {
            // A contact with a value in this column cannot be deleted
            if (!TextUtils.isEmpty(item.getString(2))) {
                CareDroidToast.showTextResource(getBaseActivity(), R.string.module_contact_list_cannot_be_deleted,
                        CareDroidToast.Style.INFO);
                return true;
            }
            // For a deletable contact, builds a result Uri with the row's first-column id and
            // hands it, together with this fragment, to a ContactActionMode.
            final Uri uri = ModuleUri.performResult()
                    .forPerson(getUri())
                    .on("contacts")
                    .withId(item.getLong(0))
                    .build();

            startActionMode(new ContactActionMode(getActivity(), uri, this));
        }
        return true;
    }

    @Override
    public void onBelovedsFilterApplyAsked(final BelovedsFilterDialogFragment.Filter filter, final Bundle bundle) {
        // The filter is stored even when the view is gone, so the next onCreateView labels the
        // button with it and the next load uses it.
        mBelovedsFilter = filter;
        // The fragment is still attached to the activity
        if (getView() != null) {
            // Only in everyone mode can this dialog be opened, which is also the only case where
            // mBelovedsFilterBton is set; the restart below has this fragment build the loader
            // again with the new filter.
            mBelovedsFilterBton.setText(filter.formatSelection(getBaseActivity()));

            // Restart the loader with the new filter
            getLoaderManager().restartLoader(CONTACTS_LIST_LOADER_ID, null, this);
        }
    }

    @Override
    public void onDestroyView() {
        // Unsubscribe from the dialog to avoid memory leak and further useless callback
        if (mBelovedsFilterDialog != null) {
            mBelovedsFilterDialog.setCallback(null);
            mBelovedsFilterDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // A per-person refresh syncs only that person with a one-element array holding 3, the same
        // value getContentType returns; everyone mode runs a full sync.
        if (!ModuleUri.isEveryone(getUri())) {
            // Initiate a synchronization for selected patient
            UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()), new Integer[]{3});
        } else {
            // Initiate a synchronization
            UiUtils.fullSync(getBaseActivity());
        }
    }

    @Subscribe
    @Override
    public void onSyncChanged(SyncEvent event) {
        // Basic guard
        if ((getView() == null) || !isAdded() || (mQuickReturnLayout == null)) {
            return;
        }

        // Progress 0 turns the spinner on and 100 turns it off; values in between leave it as it
        // is, while any failed or entity-gone event stops it.
        if (!event.isFailed() && !event.isEntityGone()) {
            if (event.getProgress() == 0) {
                // The syncable is starting - Feedback
                mSwipeRefreshLayout.setRefreshing(true);
            } else if (event.getProgress() == 100) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        } else {
            // Remove feedback
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Subscribe
    public void onSyncContactsChanged(final ContactsSyncEvent event) {
        // Contact sync progress goes to the base collection handling together with the event's
        // local id and result.
        onSyncCollectionChange(event.getLocalId(), event.getResult(), event.getProgress());
    }

    // Replaces any dialog already under the filter tag within one transaction, so at most one is
    // shown, then seeds the new dialog with Filter.create of the current filter and registers this
    // fragment as its callback; does nothing while isPaused is true.
    private void showBelovedsFilterDialog(final Bundle savedInstanceState) {
        if (!isPaused()) {
            final Fragment prev = getFragmentManager().findFragmentByTag(FRAG_TAG_FILTER_BELOVEDS);

            final FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (prev != null) {
                ft.remove(prev);
            }

            mBelovedsFilterDialog = BelovedsFilterDialogFragment.newInstance(BelovedsFilterDialogFragment.Filter.create(mBelovedsFilter), savedInstanceState);
            mBelovedsFilterDialog.setCallback(this);
            mBelovedsFilterDialog.show(ft, FRAG_TAG_FILTER_BELOVEDS);
        }
    }

    @Override
    protected AdapterExt getAdapter() {
        return mContactsAdapter;
    }

    @Override
    protected int getLoaderId() {
        return CONTACTS_LIST_LOADER_ID;
    }

    @Override
    protected Loader getLoader(final int id, final Bundle args) {
        // Per-person mode loads that person's contacts; everyone mode loads all contacts with the
        // beloved they belong to, narrowed by mBelovedsFilter.
        return (!ModuleUri.isEveryone(getUri())
                ? ContactsAdapter.createContactsLoader(getBaseActivity(), ModuleUri.getPersonId(getUri()))
                : ContactsAdapter.createContactsWithBelongBelovedLoader(getBaseActivity(), mBelovedsFilter));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_contact;
    }

    @Override
    protected int getContentType() {
        // The same value is passed to the per-person sync in onRefresh.
        return 3;
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mListViewScrollableContainer;
    }

    @Override
    public void onModuleActionAsked(final Uri uri) {
        // Objects that were given this fragment as their callback reach the module callback
        // through here.
        mCallback.onModuleActionAsked(uri);
    }

    @Override
    public Uri getUri() {
        return (Uri) getArguments().getParcelable(KEY_FRAGMENT_URI_ARG);
    }
}
