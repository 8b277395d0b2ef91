/*
 * Shows one person's wallet cards in a list and sends every user request as a module URI to a
 * callback, which is the parent fragment or a fallback. The order of steps matters: onAttach
 * registers two footer cards, onCreate builds the card query that both the adapter and the loader
 * use, and onCreateView wires the toolbar, the scan button and the list. When loading finishes,
 * the empty-state footer is shown or hidden and the first card is sent for viewing. Sync events
 * from the bus drive the refresh spinner. When a card sync finishes without error, the collection
 * loader restarts.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.sync.CardsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.dao.CardDao;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.cards.CardScanStatus;
import com.evvinex.caredroid.careapp.ui.cards.WalletCardEmptyState;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannersParameters;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnAddButton;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;

@ModuleFragment(action = "view", name = "wallet")
public class WalletFragment extends BaseProgressCollectionFragment implements ModuleCallback
{

    // ===========================================================
    // Constants
    // ===========================================================

    public static final String TAG = WalletFragment.class.getCanonicalName();

    /**
     * Both footer cards use position 0, so the scan-status card and the empty-state card hold the
     * same slot in the footer area.
     */
    public static final int CARD_EMPTY_STATE_POSITION = 0;
    public static final long CARD_EMPTY_STATE_ID = Authorities.nextId();
    public static final int CARD_INSURANCE_SCAN_STATUS_POSITION = CARD_EMPTY_STATE_POSITION;
    public static final long CARD_INSURANCE_SCAN_STATUS = Authorities.nextId();

    /**
     * The loader id is derived from the class name and a key, and getLoader compares against this
     * value to pick the wallet loader.
     */
    private static final int WALLET_CARDS_LOADER_ID = Authorities.loaderId(TAG, "wallet.loaderId");

    // ===========================================================
    // Fields
    // ===========================================================

    ModuleCallback mCallback = Fallback.INSTANCE;

    /**
     * This field is created lazily by getAdapter from mInsuranceCardsQuery, so it stays null until
     * the base class first asks for an adapter.
     */
    private WalletAdapter mWalletAdapter;
    private PreparedQuery<Card> mInsuranceCardsQuery;
    /**
     * This container is created with the fragment but is given its ListView only in onCreateView,
     * so it has no list before the view exists.
     */
    private final ListViewScrollableContainer mListViewScrollableContainer = new ListViewScrollableContainer();

    @BindView(R.id.module_wallet_list)
    ListView mInsuranceCardsList;

    @BindView(R.id.module_wallet_quick_return)
    QuickReturnLayout mQuickReturnLayout;

    @BindView(R.id.module_wallet_swipe_refresh)
    SwipeRefreshLayoutExt mSwipeRefreshLayout;

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public void onAttach(final Activity activity)
    {
        // Footer cards are registered here, before any view exists, and they are attached to the
        // ListView later in onCreateView.
        super.onAttach(activity);

        // FOOTERS
        // Card showing the scan status
        getCardsWrapper()
                // Add to the ListView as footer
                .add(CardsWrapper.Builder.create(CARD_INSURANCE_SCAN_STATUS)
                                         .inFooter()
                                         .atPosition(CARD_INSURANCE_SCAN_STATUS_POSITION)
                                         .withFrontCard(CardScanStatus.newInstance(getUri()))
                                         .preLoad());

        // Unlike the scan-status card, this one is not preloaded. onLoadFinished attaches it to
        // the view when the collection is empty and detaches it otherwise.
        getCardsWrapper()
                // Add to the ListView as footer (attached to the view once loading is done)
                .add(CardsWrapper.Builder.create(CARD_EMPTY_STATE_ID)
                                         .inFooter()
                                         .atPosition(CARD_EMPTY_STATE_POSITION)
                                         .withFrontCard(WalletCardEmptyState.newInstance(getUri())));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // The query must exist before getAdapter or getLoader run, because both read
        // mInsuranceCardsQuery.
        super.onCreate(savedInstanceState);

        mInsuranceCardsQuery = buildInsuranceCardsQuery(content(), getUri());

        // A null parent leaves the Fallback callback in place. A parent that is not a
        // ModuleCallback makes this cast throw ClassCastException.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {

        // Everything below uses the bound view fields, so it has to follow the superclass call
        // that creates the view.
        final View v = super.onCreateView(inflater, container, savedInstanceState);

        mQuickReturnLayout.attachQuickReturnToBottom(R.layout.cards_sticky_view);

        // We doesn't want to swipe to refresh
        mSwipeRefreshLayout.setLocked(true);

        // But we want the view to refresh automatically if sync is in progress
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());

        // Add button for card scanning
        final QuickReturnAddButton stickyView = (QuickReturnAddButton) mQuickReturnLayout.findQuickReturnBottomView(R.id.insurance_cards_sticky_view_action_add);
        // Start the card scanner on click
        stickyView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Asks the parent to run the card scanner on both sides with the card dialog
                // selector shown. The request targets the person id and entity name taken from
                // this fragment's URI, and the scanner parameters are passed under
                // CardScanFragment.KEY_CARD_SCANNER_PARAMS.
                mCallback.onModuleActionAsked(ModuleUri.performActionScanCard()
                        .withParcelableArgument(CardScannersParameters.builder()
                                                                      .withScannerParameters(CardScannerParameters.builder()
                                                                                                                  .showCardDialogSelector(true)
                                                                                                                  .scanSide(CardScannerParameters.ScannerSide.BOTH_SIDES)
                                                                                                                  .build())
                                                                      .build(), CardScanFragment.KEY_CARD_SCANNER_PARAMS)
                        .withParameter("permission_rationale_type", 2)
                        .forPerson(ModuleUri.getPersonId(getUri()))
                        .on(ModuleUri.getEntityName(getUri()))
                        .build());
            }
        });

        // Navigation buttons (like close button for viewer)
        final Toolbar bar = getToolbar();
        // The toolbar colour comes from the shared theme instance instead of the layout.
        bar.setBackgroundColor(CareDroidTheme.getInstance().getPrimaryColor());

        bar.setTitle(R.string.module_insurance_card_previews_title);
        bar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // The navigation button closes the module by sending a cancelled edit-close action
                // addressed to everyone.
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forEveryone().build());
            }
        });

        // Manage ListView and footerView for special footers
        getCardsWrapper().attach(mInsuranceCardsList);
        // The quick-return layout receives the list's scroll events. This replaces any scroll
        // listener set on the list earlier.
        mInsuranceCardsList.setOnScrollListener(mQuickReturnLayout);

        // Manage "scrolling" associated to the tab
        mListViewScrollableContainer.setScrollableView(mInsuranceCardsList);

        return v;
    }

    @Override
    public void onLoadFinished(final Loader loader, final LoaderResult data)
    {
        super.onLoadFinished(loader, data);
        // mCollectionCount is inherited from the base class. A count of 0 shows the empty-state
        // footer, and any other count hides it.
        if (mCollectionCount == 0)
        {
            getCardsWrapper().attachToView(CARD_EMPTY_STATE_ID);
        }
        else
        {
            getCardsWrapper().detachFromView(CARD_EMPTY_STATE_ID);

            // Ask for the first card on the list
            mCallback.onModuleActionAsked(ModuleUtils.viewerUriForModel(getUri(), mWalletAdapter.getItem(0)));
        }
    }

    @Override
    public void onModuleActionAsked(final Uri uri)
    {
        // Lets child components, such as the CardActionMode given this fragment, pass requests up
        // to the same parent callback.
        mCallback.onModuleActionAsked(uri);
    }

    // ===========================================================
    // Methods
    // ===========================================================

    public void setCallback(final ModuleCallback callback)
    {
        // Null is swapped for Fallback.INSTANCE, so mCallback is never null and callers can invoke
        // it without checks.
        mCallback = callback == null ? Fallback.INSTANCE : callback;
    }

    // ===========================================================
    // Private
    // ===========================================================

    private static PreparedQuery<Card> buildInsuranceCardsQuery(final Content content, final Uri uri)
    {
        try
        {
            // Selects the cards whose person_local_id matches the person id in the URI and whose
            // is_deleted is false. The prepared query is built once in onCreate and reused.
            final QueryBuilder<Card, Long> qb = ((CardDao) content.getDao(Card.class)).queryBuilder();
            qb.where().eq("person_local_id", ModuleUri.getPersonId(uri))
                    .and()
                    .eq("is_deleted", false);
            return qb.prepare();
        }
        catch (final SQLException e)
        {
            // Wrapping the checked SQLException makes a failed query build throw out of onCreate.
            throw new RuntimeException(e);
        }
    }

    // ===========================================================
    // Static
    // ===========================================================

    public static WalletFragment newInstance(final Uri uri)
    {
        final WalletFragment f = new WalletFragment();
        final Bundle args = new Bundle();
        // The URI is kept in the fragment arguments, which Android restores when it recreates the
        // fragment, so the URI survives configuration changes.
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        f.setArguments(args);
        return f;
    }

    // ===========================================================
    // Callbacks
    // ===========================================================

    @OnItemClick(R.id.module_wallet_list)
    void onInsuranceCardClickAsked(final AdapterView<?> parent, final View view, final int position, final long id)
    {
        // Position 0 reads adapter item 0, and any other position reads the item one lower. For
        // example, a click at position 3 reads item 2. A null item, meaning no card, sends
        // nothing.
        final Card card = mWalletAdapter.getItem((position == CARD_EMPTY_STATE_POSITION) ? position : position - 1);
        if (card != null)
        {
            // Opens the viewer for the clicked card's local id under the wallet entity, for the
            // person in this fragment's URI.
            mCallback.onModuleActionAsked(ModuleUri.performActionViewer()
                    .forPerson(getUri())
                    .on("wallet")
                    .withId(card.getLocalId())
                    .build());
        }
    }

    @OnItemLongClick(R.id.module_wallet_list)
    boolean onInsuranceCardLongClickAsked(final AdapterView<?> parent, final View view, final int position, final long id)
    {
        // Uses the same mapping from position to item as the click handler.
        final Card card = mWalletAdapter.getItem((position == CARD_EMPTY_STATE_POSITION) ? position : position - 1);;
        if (card != null)
        {
            final Uri actionMode = ModuleUri.performResult()
                    .forPerson(getUri())
                    .on("wallet")
                    .withId(card.getLocalId())
                    .build();
            // The action mode gets a result URI for the card and this fragment as its callback, so
            // its requests come back through onModuleActionAsked.
            startActionMode(new CardActionMode(getActivity(), actionMode, this));
            // Returning true consumes the long press, so no item click follows it. Returning false
            // lets normal click handling go on.
            return true;
        }

        return false;
    }

    @Override
    @Subscribe
    public void onSyncChanged(final SyncEvent event)
    {
        final View view = getView();

        // Bus events can arrive after the view is destroyed or the fragment is detached. This
        // check skips the spinner update in that case.
        if (view != null && isAdded() && mQuickReturnLayout != null)
        {
            // Only the case that is not failed and without a gone entity follows progress: 0
            // starts the spinner and 100 stops it. All other events stop it.
            if (!event.isFailed() && !event.isEntityGone())
            {
                // Start only if not already started
                if (event.getProgress() == 0)
                {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
                else if (event.getProgress() == 100)
                {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
            else
            {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Subscribe
    public void onSyncInsuranceCardsChanged(final CardsSyncEvent event)
    {
        // The loader restarts only when a card sync reaches progress 100 and
        // CareDroidException.isNull accepts its result. Events at any other progress are ignored.
        if (event.getProgress() == 100 && CareDroidException.isNull(event.getResult()))
        {
            restartCollectionLoaderForPerson(ModuleUri.getPersonId(getUri()));
        }
    }

    // ===========================================================
    // Abstract Methods
    // ===========================================================

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_module_wallet;
    }

    @Override
    protected int getContentType()
    {
        return 38;
    }

    @Override
    protected int getLoaderId()
    {
        return WALLET_CARDS_LOADER_ID;
    }

    @Override
    public BaseScrollableContainer getScrollableContainer()
    {
        return mListViewScrollableContainer;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected AdapterExt getAdapter()
    {
        // The adapter is built once and the same instance is returned on every later call.
        if (mWalletAdapter == null)
        {
            mWalletAdapter = new WalletAdapter(getActivity(), mInsuranceCardsQuery);
        }
        return mWalletAdapter;
    }

    @Override
    protected Loader getLoader(final int id, final Bundle args)
    {
        // Only the wallet loader id is served. Any other id gets null.
        if (id == WALLET_CARDS_LOADER_ID)
        {
            // The cursor loader runs the same prepared query the adapter was built with, for the
            // base activity's session.
            return content().getDao(Card.class)
                            .getSessionCursorLoader(getBaseActivity(), mInsuranceCardsQuery, true);
        }
        return null;
    }

}
