/*
 * Shows the helpers list for the person whose id is in the module URI, plus a bottom button menu
 * that adds a helper from a contact, by entering someone, or by inviting that person. The list
 * comes from the base collection fragment's loader. Two extra loaders run in sequence: the first
 * reads the person's record into mBeloved, and the second runs only when that person is not the
 * session user; a non-empty result from it hides the invite button. Each user action becomes a
 * module URI handed to mCallback. Contact picks come back as bus events tagged with TAG, and sync
 * events drive the swipe-to-refresh spinner.
 */
package com.evvinex.caredroid.careapp.ui.modules.share;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.sync.BelovedsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.cards.ShareWithCardEmptyState;
import com.evvinex.caredroid.careapp.ui.common.adapter.PersonAdapter;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceContact;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.evvinex.caredroid.careapp.ui.invitation.InviteBelovedHelperAdapter;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.share.someone.ShareWithSomeoneEditFragment;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnButton;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnButtonsMenu;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import android.support.v4.widget.SwipeRefreshLayout;
import com.squareup.otto.Subscribe;

/**
 * Registered for the view action of the share_with module. It serves as its own listener for the
 * three menu buttons, for list row clicks and for pull-to-refresh, and as a ModuleCallback that
 * forwards to mCallback.
 */
@ModuleFragment(action = "view", name = "share_with")
public class ShareWithFragment extends BaseProgressCollectionFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ModuleCallback, SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = ShareWithFragment.class.getSimpleName();

    /* Loaders */
    private static final int LOADER_BELOVED_INFO = Authorities.loaderId(TAG, "belovedPersonLoaderId");
    /**
     * Ids for the two extra loaders are built by Authorities.loaderId from TAG and a key. They run
     * beside the helpers list loader, whose id is ShareWithAdapter.HELPERS_LIST_LOADER_ID.
     */
    private static final int LOADER_BELOVED_STATUS = Authorities.loaderId(TAG, "isBelovedRealAccount");

    /* Collection */
    public static final int CARD_EMPTY_STATE_POSITION = 0;
    /**
     * The empty-state card goes in the footer at position 0 and is found by this id when
     * onLoadFinished attaches or detaches it.
     */
    public static final long CARD_EMPTY_STATE_ID = Authorities.nextId();

    /**
     * Set only when LOADER_BELOVED_INFO returns a row and null until then. The invite button's
     * title and its removal both depend on it, and as a field it survives a view rebuild.
     */
    private Person mBeloved;

    /* View references */
    private QuickReturnLayout mQuickReturnLayout;
    private ListView mHelpersList;
    private QuickReturnButton mBtonContacts, mBtonSomeone, mBtonInvite;
    QuickReturnButtonsMenu mQuickReturnButtonsMenu;
    /**
     * Overlay that fades in while the button menu is expanded and eats a touch to collapse it.
     */
    FrameLayout mMaskLayout;

    private SwipeRefreshLayoutExt mSwipeRefreshLayout;

    private ShareWithAdapter mShareWithAdapter;
    /**
     * Created once per fragment instance and pointed at the new ListView each time onCreateView
     * runs. getScrollableContainer returns it.
     */
    private final ListViewScrollableContainer mListViewScrollableContainer = new ListViewScrollableContainer();

    /**
     * Never null, because setCallback replaces null with the fallback instance, so calls on
     * mCallback need no null check.
     */
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * The URI is stored in the arguments bundle that getUri reads back. Every loader and action
     * below takes the person id from it.
     */
    public static ShareWithFragment newInstance(Uri uri) {
        final ShareWithFragment fragment = new ShareWithFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setCallback(ModuleCallback callback) {
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Added on attach, before onCreateView attaches the cards wrapper to the list. After each
        // helpers load, onLoadFinished shows or hides the card by the collection count.
        getCardsWrapper().add(
                CardsWrapper.Builder.create(CARD_EMPTY_STATE_ID).inFooter().atPosition(CARD_EMPTY_STATE_POSITION).withFrontCard(ShareWithCardEmptyState.newInstance(getUri())));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws unless the parent implements ModuleCallback. A null parent ends up as
        // the fallback callback.
        setCallback((ModuleCallback) getParentFragment());
        final boolean isEveryone = ModuleUri.isEveryone(getUri());
        Analytics.getInstance().trackModuleViewed("Helpers", isEveryone);
        mShareWithAdapter = new ShareWithAdapter(getContext(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        mQuickReturnLayout = (QuickReturnLayout) view.findViewById(R.id.module_helper_quick_return);
        // The sticky menu layout is inflated into the quick-return layout, so its menu and buttons
        // are looked up with findQuickReturnBottomView rather than view.findViewById.
        mQuickReturnLayout.attachQuickReturnToBottom(R.layout.sharewith_sticky_view);
        mQuickReturnButtonsMenu = (QuickReturnButtonsMenu) mQuickReturnLayout.findQuickReturnBottomView(R.id.sharewith_sticky_view_menu);
        // These callbacks read mMaskLayout when the menu expands or collapses, not while they are
        // being set up. Assigning it a few lines below is therefore enough.
        mQuickReturnButtonsMenu.setOnFloatingActionsMenuUpdateListener(new QuickReturnButtonsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                ViewUtils.fadeInAnimator(mMaskLayout).start();
            }

            @Override
            public void onMenuCollapsed() {
                ViewUtils.fadeOutAnimator(mMaskLayout).start();
            }
        });
        mMaskLayout = (FrameLayout) view.findViewById(R.id.module_helper_mask);
        mMaskLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View maskLayout, MotionEvent event) {
                // While the menu is open, a touch on the mask is consumed and closes the menu.
                // Otherwise returning false lets the touch reach the views underneath.
                if (mQuickReturnButtonsMenu.isExpanded()) {
                    mQuickReturnButtonsMenu.collapse();
                    return true;
                }
                return false;
            }
        });
        mBtonContacts = (QuickReturnButton) mQuickReturnLayout.findQuickReturnBottomView(R.id.sharewith_sticky_view_bton_contacts);
        mBtonContacts.setOnButtonClickListener(this);
        mBtonSomeone = (QuickReturnButton) mQuickReturnLayout.findQuickReturnBottomView(R.id.sharewith_sticky_view_bton_someone);
        mBtonSomeone.setOnButtonClickListener(this);
        mBtonInvite = (QuickReturnButton) mQuickReturnLayout.findQuickReturnBottomView(R.id.sharewith_sticky_view_bton_invite);
        mBtonInvite.setOnButtonClickListener(this);

        mSwipeRefreshLayout = (SwipeRefreshLayoutExt) view.findViewById(R.id.module_helper_swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The spinner starts in step with a sync that is already running, because onSyncChanged
        // only reacts to events that come later.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());

        mHelpersList = (ListView) view.findViewById(R.id.module_helper_list);
        mHelpersList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // Scroll events go to the quick-return layout, which receives them as the list's scroll
        // listener.
        mHelpersList.setOnScrollListener(mQuickReturnLayout);

        // The cards wrapper is attached to the list before the padding footer is added below.
        getCardsWrapper().attach(mHelpersList);

        // The padding footer carries no data (null) and is not selectable (false), so taps on it
        // are not treated as rows.
        mHelpersList.addFooterView(createBottomPaddingView(), null, false);

        mListViewScrollableContainer.setScrollableView(mHelpersList);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The person id is set before super.onActivityCreated so the base class already has it
        // when it runs.
        setWaitForLoadCollectionForPersonId(ModuleUri.getPersonId(getUri()));
        super.onActivityCreated(savedInstanceState);
        // mBeloved is only set by the LOADER_BELOVED_INFO result, so on first creation this check
        // is false and loading continues; when the view is rebuilt for a beloved who is not the
        // session user, the invite title is restored and the status check runs again below.
        if (personIsNotSessionUser()) {
            mBtonInvite.setTitle(getString(R.string.module_helpers_invite_person_bton, mBeloved.getContact().getBestName()));
        }
        if (mBeloved == null) {
            // initLoader reuses an existing loader with the same id. After a view rebuild with
            // mBeloved already known, only the status check runs again; the person query does not.
            getLoaderManager().initLoader(LOADER_BELOVED_INFO, null, this);
        } else {
            getLoaderManager().initLoader(LOADER_BELOVED_STATUS, null, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Match the mask opacity to the menu state
        float alphaValue = mQuickReturnButtonsMenu.isExpanded() ? 0.9f : 0f;
        mMaskLayout.setAlpha(alphaValue);
    }

    @Override
    public boolean onBackButtonPressed() {
        // The base class is asked first. An open menu then also counts as handled, so Back
        // collapses the menu and reports true.
        boolean hasBeenHandled = super.onBackButtonPressed();
        if (mQuickReturnButtonsMenu != null && mQuickReturnButtonsMenu.isExpanded()) {
            mQuickReturnButtonsMenu.collapse();
            hasBeenHandled = true;
        }
        return hasBeenHandled;
    }

    /**
     * Called when the beloved is the session user or the status cursor has rows. Nothing in this
     * class adds the button back.
     */
    private void removeInviteBton() {
        mQuickReturnButtonsMenu.removeButton(mBtonInvite);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sharewith_sticky_view_bton_contacts:
                mQuickReturnButtonsMenu.collapse();
                // Opens a contact picker for contacts by email, with TAG as the target. Only this
                // fragment's onResourcePickerEvent then acts on the pick.
                mCallback.onModuleActionAsked(ModuleUri.performActionPicker(
                        ResourcePicker.Builder.create(Resource.Type.CONTACT, ResourcePicker.PickerType.CONTACT_BY_EMAIL).withTarget(TAG))
                        .forPerson(ModuleUri.getPersonId(getUri())).on("share_with")
                        .build());
                break;
            case R.id.sharewith_sticky_view_bton_someone:
                mQuickReturnButtonsMenu.collapse();
                // The someone editor opens with no email here. The contact path in
                // onResourcePickerEvent opens the same editor with KEY_EMAIL filled in.
                mCallback.onModuleActionAsked(ModuleUri.performActionEdit()
                        .forPerson(getUri()).on("share_with_someone")
                        .build());
                break;
            case R.id.sharewith_sticky_view_bton_invite:
                mQuickReturnButtonsMenu.collapse();
                // Nothing is asked until the beloved info load has set mBeloved.
                if (mBeloved == null) {
                    break;
                }
                mCallback.onModuleActionAsked(ModuleUri.performActionEdit(mBeloved.getContact().getBestName())
                        .forPerson(getUri()).on("share_with_beloved")
                        .build());
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Cursor cursor = (Cursor) mShareWithAdapter.getItem(position);
        if (cursor != null) {
            // Opens the share_with viewer, passing column 5 of the clicked row as its id. A null
            // item is ignored.
            mCallback.onModuleActionAsked(ModuleUri.performActionViewer()
                    .forPerson(getUri()).on("share_with").withId(cursor.getLong(5))
                    .build());
        }
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult result) {
        // mCollectionCount, kept by the base class, chooses the card. For example, 0 helpers
        // attaches the empty-state card and 3 helpers detach it.
        super.onLoadFinished(loader, result);
        if (loader.getId() == ShareWithAdapter.HELPERS_LIST_LOADER_ID) {
            if (mCollectionCount > 0) {
                getCardsWrapper().detachFromView(CARD_EMPTY_STATE_ID);
            } else {
                getCardsWrapper().attachToView(CARD_EMPTY_STATE_ID);
            }
        } else if (loader.getId() == LOADER_BELOVED_INFO) {
            // Only the first row is read. An empty or closed cursor leaves mBeloved null, so the
            // invite button keeps its layout title and stays in the menu.
            final Cursor cursor = (Cursor) result.data;
            if (cursor != null && !cursor.isClosed()) {
                if (cursor.moveToFirst()) {
                    mBeloved = PersonAdapter.restore(cursor);
                    mBtonInvite.setTitle(getString(R.string.module_helpers_invite_person_bton, mBeloved.getContact().getBestName()));

                    // The status query runs only for someone other than the session user. For the
                    // session user, the button is removed at once.
                    if (personIsNotSessionUser()) {
                        getLoaderManager().initLoader(LOADER_BELOVED_STATUS, null, this);
                    } else {
                        removeInviteBton();
                    }
                }
            }
        } else if (loader.getId() == LOADER_BELOVED_STATUS) {
            final Cursor cursor = (Cursor) result.data;
            if (cursor != null && !cursor.isClosed()) {
                final int count = cursor.getCount();
                // Any row removes the button: a count of 0 for another person keeps it, and a
                // count of 2 removes it. The second test also removes it when a status result
                // arrives while mBeloved is null.
                if (count != 0 || !personIsNotSessionUser()) {
                    removeInviteBton();
                }
            }
        }
    }

    private boolean personIsNotSessionUser() {
        // Returns false while mBeloved is null, so an unloaded beloved is treated like the session
        // user by every caller.
        return mBeloved != null && !SessionController.getInstance().getPersonId().equals(mBeloved.getId());
    }

    @Override
    public Loader onCreateLoader(int loaderId, Bundle bundle) {
        Loader loader = null;
        // The helpers list id is passed to the base class. The other two loaders query by the
        // URI's person id, and any other id returns null.
        if (loaderId == getLoaderId()) {
            loader = super.onCreateLoader(loaderId, bundle);
        } else if (loaderId == LOADER_BELOVED_INFO) {
            loader = PersonAdapter.loadPersonWithBasicContactInfos(getActivity(), ModuleUri.getPersonId(getUri()));
        } else if (loaderId == LOADER_BELOVED_STATUS) {
            loader = InviteBelovedHelperAdapter.createBelovedHelperAdapterLoader(getActivity(), ModuleUri.getPersonId(getUri()));
        }
        return loader;
    }

    @Override
    protected Loader getLoader(int loaderId, Bundle bundle) {
        // Helpers are loaded for the pair of session user and URI person. Any other id gets null.
        return loaderId == ShareWithAdapter.HELPERS_LIST_LOADER_ID
                ? ShareWithAdapter.createLoader(getActivity(), SessionController.getInstance().getPersonId(), ModuleUri.getPersonId(getUri()))
                : null;
    }

    @Subscribe
    public void onResourcePickerEvent(ResourcePickerEvent event) {
        // Ignores events for other targets and cancelled picks. A processed contact pick opens the
        // someone editor with its default email. A failed pick hides the progress dialog and shows
        // the error as an alert toast.
        if (event.hasTargetTag(TAG) && !event.isCancelled()) {
            if (event.isProcessed()) {
                switch (event.getType()) {
                    case CONTACT:
                        final ResourceContact resource = (ResourceContact) event.getResource();
                        if (resource != null) {
                            final String email = resource.get(ResourceContact.CONTACT_EMAIL_DEFAULT).toString();
                            mCallback.onModuleActionAsked(ModuleUri.performActionEdit()
                                    .withParameter(ShareWithSomeoneEditFragment.KEY_EMAIL, email)
                                    .forPerson(getUri())
                                    .on("share_with_someone")
                                    .build());
                        }
                        break;
                }
            } else if (event.isFailed()) {
                hideProgressDialog();
                final String text = event.getErrorMessage(getBaseActivity());
                CareDroidToast.showText(getActivity(), text, CareDroidToast.Style.ALERT);
            }
        }
    }

    @Override
    public void onRefresh() {
        // A pull starts a sync for the URI's person, and onSyncChanged later stops the spinner.
        UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()));
    }

    @Subscribe
    @Override
    public void onSyncChanged(SyncEvent event) {
        // Only non-failed events that still have an entity drive the spinner by progress: 0 starts it,
        // 100 stops it; any other event stops it.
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
    @Override
    public void onSyncBelovedsChanged(BelovedsSyncEvent event) {
        new StringBuilder("onSyncBelovedsChanged(): event: ").append(event);
        // Beloved sync results and progress go to the base class's onSyncCollectionChange,
        // together with the URI's person id.
        onSyncCollectionChange(ModuleUri.getPersonId(getUri()), event.getResult(), event.getProgress());
    }

    @Override
    protected int getLoaderId() {
        // Same id as ShareWithAdapter.HELPERS_LIST_LOADER_ID, so the first branches of
        // onCreateLoader and onLoadFinished refer to one loader.
        return ShareWithAdapter.HELPERS_LIST_LOADER_ID;
    }

    @Override
    protected int getContentType() {
        return 7;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_helpers;
    }

    @Override
    public Uri getUri() {
        // Reads the URI stored by newInstance. Without arguments, getArguments returns null and
        // this call throws.
        return getArguments().getParcelable(KEY_FRAGMENT_URI_ARG);
    }

    @Override
    protected AdapterExt getAdapter() {
        return mShareWithAdapter;
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mListViewScrollableContainer;
    }

    @Override
    public void onDestroyView() {
        // Both extra loaders are destroyed with the view, and onActivityCreated starts them again
        // for the next view. mBeloved is kept, which lets that restart skip straight to the status
        // loader.
        getLoaderManager().destroyLoader(LOADER_BELOVED_INFO);
        getLoaderManager().destroyLoader(LOADER_BELOVED_STATUS);

        super.onDestroyView();
    }

    @Override
    public void onModuleActionAsked(Uri uri) {
        // URIs from child fragments are forwarded to mCallback unchanged.
        mCallback.onModuleActionAsked(uri);
    }
}
