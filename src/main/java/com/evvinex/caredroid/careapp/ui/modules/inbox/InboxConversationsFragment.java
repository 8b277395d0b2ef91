/*
 * Shows a person's inbox conversations as a list, most recently updated first, leaving out rows
 * flagged as deleted. onCreate builds the query from the fragment URI, and takes the callback and
 * the tabs wrapper from the parent fragment when the parent implements them. onCreateView then
 * wires the list, the adapter, the card wrapper and a bottom footer. getLoader gives the prepared
 * query and the post-processor to a session list loader, and onLoadFinished switches an
 * empty-state card and the background by the loaded count. A tap opens the conversation's
 * messages, and a long tap starts an action mode on the conversation; both go through mCallback. A
 * finished inbox sync without an error restarts the loader for the person.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.BindView;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.sync.InboxSyncEvent;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.dao.InboxConversationDao;
import com.evvinex.caredroid.careapp.ui.cards.InboxConversationsCardEmptyState;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseHeaderTabsAdapter;
import com.evvinex.caredroid.careapp.ui.view.DelegateNonScrollEventListView;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;

@ModuleFragment(
        name = "inbox",
        action = "view")
public class InboxConversationsFragment extends BaseProgressCollectionFragment implements ModuleCallback
{
    public static final String TAG = InboxConversationsFragment.class.getSimpleName();

    /**
     * Header slot taken by the empty-state card; it is passed to atPosition in onAttach.
     */
    public static final int CARD_EMPTY_STATE_POSITION = 0;

    /**
     * Key of the empty-state card inside the cards wrapper; onLoadFinished uses it to attach or
     * detach that card.
     */
    public static final long CARD_EMPTY_STATE_ID = Authorities.nextId();

    // === Loaders === //

    private static final int INBOX_LOADER_ID = Authorities.generateId(TAG, "inbox.loader.id");

    // === Views === //

    @BindView(R.id.module_inbox_conversations_list)
    DelegateNonScrollEventListView mInboxList;

    // === Manager === //

    private final ListViewScrollableContainer mListViewScrollableContainer = new ListViewScrollableContainer();

    // === Adapter === //

    private InboxConversationsAdapter mAdapter;

    /**
     * Built once in onCreate and reused by every loader created in getLoader, so the person filter
     * follows the URI the fragment was created with.
     */
    private PreparedQuery<InboxConversation> mConversationQuery;

    /**
     * Created in onCreate with the activity and handed to each loader to process the loaded rows.
     */
    private InboxConversationsAdapter.PostProcessor mPostProcessor;

    /**
     * Callback used to communicate on the container's callback.
     */
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * Wrapper around the host of this fragment; FALLBACK unless the parent fragment provides one.
     */
    private BaseHeaderTabsAdapter.TabsHostWrapper mTabsHostWrapper = BaseHeaderTabsAdapter.TabsHostWrapper.FALLBACK;

    /**************************************************
     *****************   Construction   ***************
     **************************************************/

    public static InboxConversationsFragment newInstance(final Uri uri)
    {
        // The URI goes into the arguments bundle, which Android restores when it recreates the
        // fragment, so later lifecycle steps still see it.
        final InboxConversationsFragment fragment = new InboxConversationsFragment();

        final Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);

        return fragment;
    }

    /**************************************************
     *****************   Queries   ********************
     **************************************************/

    protected static PreparedQuery<InboxConversation> buildConversationsQuery(final Content content,
                                                                              final Uri uri)
    {
        try
        {
            final InboxConversationDao dao = (InboxConversationDao) content.getDao(InboxConversation.class);
            final QueryBuilder<InboxConversation, Long> builder = dao.queryBuilder();
            // orderBy with false sorts descending, so the newest updated_at comes first. Only rows
            // whose person_local_id matches the URI's person and whose is_deleted is false are
            // returned.
            builder.orderBy("updated_at", false)
                    .where()
                    .eq("person_local_id", ModuleUri.getPersonId(uri))
                    .and()
                    .eq("is_deleted", false);
            return builder.prepare();
        }
        catch (final SQLException e)
        {
            // Failing to prepare the query is rethrown unchecked, so onCreate fails instead of
            // leaving mConversationQuery null.
            throw new RuntimeException(e);
        }
    }

    /**************************************************
     *****************   Life cycle   *****************
     **************************************************/

    public void setCallback(final ModuleCallback callback)
    {
        // A null callback becomes the fallback instance, so mCallback is never null when handlers
        // use it.
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public void onAttach(final Activity activity)
    {
        // The empty-state card is only registered here, in the header at slot 0 with the long
        // animation time; onLoadFinished decides whether it is shown.
        super.onAttach(activity);
        // Add the CardEmptyState
        getCardsWrapper().add(CardsWrapper.Builder.createWithAnimation(CARD_EMPTY_STATE_ID, ViewUtils.getLongAnimTime(activity))
                .inHeader()
                .atPosition(CARD_EMPTY_STATE_POSITION)
                .withFrontCard(InboxConversationsCardEmptyState.newInstance(getUri())));
    }

    @Override
    public void onCreate(final Bundle arguments)
    {
        super.onCreate(arguments);

        // Both are built here because getLoader, which runs after onCreate, reads them.
        mPostProcessor = new InboxConversationsAdapter.PostProcessor(getActivity());
        mConversationQuery = buildConversationsQuery(Content.getInstance(), getUri());

        // Request the custom Callback from the parent if any. Otherwise use the default one.
        if (getParentFragment() instanceof ModuleCallback)
        {
            // A parent that is not a ModuleCallback leaves the fallback in place.
            setCallback((ModuleCallback) getParentFragment());
        }

        // Request for the tabs Wrapper
        if (getParentFragment() instanceof BaseHeaderTabsAdapter.TabsHostWrapper)
        {
            setTabsHostWrapper((BaseHeaderTabsAdapter.TabsHostWrapper) getParentFragment());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Relies on mInboxList being set once super.onCreateView returns.
        mListViewScrollableContainer.setScrollableView(mInboxList);

        mAdapter = new InboxConversationsAdapter(getActivity());

        // Set the Non Scrollable Event Listener and attach the future Cards.
        mInboxList.setNonScrollableEventListener(mTabsHostWrapper.getNonScrollableEventListener());
        // The listener comes from the tabs wrapper chosen in onCreate, so that choice must be made
        // before the view is created.
        getCardsWrapper().attach(mInboxList);

        // Add a padding at the bottom of the list
        mInboxList.addFooterView(createBottomPaddingView(), null, false);
        // The footer is added with no data and as not selectable, so it never yields a
        // conversation on click.
        return view;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_module_inbox_conversations;
    }

    @Override
    protected int getLoaderId()
    {
        return INBOX_LOADER_ID;
    }

    @Override
    protected int getContentType()
    {
        return 46;
    }

    @Override
    protected AdapterExt getAdapter()
    {
        return mAdapter;
    }

    @Override
    protected Loader getLoader(final int id, final Bundle args)
    {
        final Content content = Content.getInstance();
        // Every load uses the same prepared query and post-processor from onCreate.
        return content.getSyncableDao(InboxConversation.class, true)
                .getSessionListLoader(getActivity(), mConversationQuery, true, mPostProcessor);
    }

    @Override
    public void onLoadFinished(final Loader loader, final LoaderResult data)
    {
        super.onLoadFinished(loader, data);
        // Adjust the background depending of the conversation state
        if (mCollectionCount == 0)
        {
            mInboxList.setBackgroundColor(getResources().getColor(R.color.background));
            getCardsWrapper().attachToView(CARD_EMPTY_STATE_ID);
        }
        else
        {
            mInboxList.setBackgroundColor(Color.WHITE);
            getCardsWrapper().detachFromView(CARD_EMPTY_STATE_ID);
        }
    }

    @Override
    public void onModuleActionAsked(final Uri uri)
    {
        // Forwards action URIs from children, such as the action mode, to the host callback.
        mCallback.onModuleActionAsked(uri);
    }

    /**************************************************
     ***************   UI Callbacks   *****************
     **************************************************/

    @Override
    public BaseScrollableContainer getScrollableContainer()
    {
        return mListViewScrollableContainer;
    }

    @OnItemClick(R.id.module_inbox_conversations_list)
    void onConversationClickAsked(final AdapterView<?> parent,
                                  final View view,
                                  final int position,
                                  final long id)
    {
        // Retrieve the corresponding clicked conversation
        final int pos = (position > 0) ? position - 1 : 0;
        // The adapter index is one below the list position, and position 0 is clamped to item 0.
        // For example, tapping position 3 reads item 2.
        final ExpandedConversation expandedConversation = mAdapter.getItem(pos);

        // Create the uri chain
        if (expandedConversation != null)
        {
            // Builds a viewer chain: the person from this fragment's URI, the inbox entry with the
            // conversation's local id, then its inbox_messages.
            final Uri uri = ModuleUri.performActionViewer()
                    .forPerson(getUri())
                    .on("inbox")
                    .withId(expandedConversation.mConversation.getLocalId())
                    .on("inbox_messages")
                    .build();
            mCallback.onModuleActionAsked(uri);
        }
    }

    @OnItemLongClick(R.id.module_inbox_conversations_list)
    boolean onConversationLongClickAsked(final AdapterView<?> parent,
                                         final View view,
                                         final int position,
                                         final long id)
    {
        // Retrieve the corresponding clicked conversation
        final int pos = (position > 0) ? position - 1 : 0;
        final ExpandedConversation expandedConversation = mAdapter.getItem(pos);

        // Create the uri chain
        if (expandedConversation != null)
        {
            // The result URI stops at the conversation and has no inbox_messages segment; the
            // action mode acts on that conversation and reports back through this fragment.
            final Uri uri = ModuleUri.performResult()
                    .forPerson(getUri())
                    .on("inbox")
                    .withId(expandedConversation.mConversation.getLocalId())
                    .build();

            // Handle the long click
            final InboxConversationsActionMode actionMode = new InboxConversationsActionMode(getActivity(), uri, this);
            startActionMode(actionMode);
            // Returning true consumes the long press; false is returned when no conversation was
            // found at the position.
            return true;
        }
        return false;
    }


    @Subscribe
    public void onSyncInboxChanged(final InboxSyncEvent syncEvent)
    {
        // Only a completed sync (progress 100) with a null error result reloads; partial progress
        // and failed syncs keep the current list.
        if (syncEvent.getProgress() == 100)
        {
            if (CareDroidException.isNull(syncEvent.getResult()))
            {
                final long personId = ModuleUri.getPersonId(getUri());
                restartCollectionLoaderForPerson(personId);
            }
        }
    }

    private void setTabsHostWrapper(final BaseHeaderTabsAdapter.TabsHostWrapper tabsWrapper)
    {
        // A null wrapper falls back to FALLBACK so onCreateView can always ask for its listener.
        mTabsHostWrapper = (tabsWrapper == null) ? BaseHeaderTabsAdapter.TabsHostWrapper.FALLBACK : tabsWrapper;
    }
}
