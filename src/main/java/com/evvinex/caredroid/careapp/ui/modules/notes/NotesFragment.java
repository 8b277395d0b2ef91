/*
 * Shows one person's notes in a grid, loaded by a session list loader that runs a query built from
 * the fragment's uri. Taps and actions become module uris that are passed up to a ModuleCallback.
 * The uri comes from the newInstance arguments, and onCreate builds the query and takes the
 * callback from the parent fragment. onCreateView wires the quick-return add button,
 * pull-to-refresh and the empty-state card, and onLoadFinished switches between the grid and the
 * empty card, then asks the callback to open the first unlocked note. Sync events from the bus
 * drive the refresh spinner and feed note sync progress to the base collection fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import butterknife.BindView;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.sync.NotesSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.cards.NotesCardEmptyState;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.ExpandedNote;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnAddButton;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.GridViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;
import android.support.v4.widget.SwipeRefreshLayout;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.otto.Subscribe;

@ModuleFragment(name = "notes", action = "view")
public class NotesFragment extends BaseProgressCollectionFragment implements View.OnClickListener, ModuleCallback, SwipeRefreshLayout.OnRefreshListener {

    //region Fields

    public static final String TAG = NotesFragment.class.getSimpleName();

    /**
     * Key of the empty-state card in the cards wrapper; onAttach registers the card under it, and
     * onLoadFinished attaches or detaches the card by this id.
     */
    public static final long CARD_EMPTY_STATE_ID = Authorities.nextId();
    public static final int CARD_EMPTY_STATE_POSITION = 0;

    @BindView(R.id.module_note_list) GridView mNotesGrid;
    @BindView(R.id.module_note_no_content) ViewGroup mNoContent;
    @BindView(R.id.module_note_quick_return) QuickReturnLayout mQuickReturnLayout;
    @BindView(R.id.module_note_swipe_refresh) SwipeRefreshLayoutExt mSwipeRefreshLayout;
    /**
     * Id under which the base fragment runs the notes list loader; getLoaderId returns it.
     */
    final static int NOTES_LIST_LOADER_ID = Authorities.loaderId(TAG, "notesListLoader");

    /**
     * One container per fragment instance; onCreateView points it at the current grid each time
     * the view is rebuilt.
     */
    final private GridViewScrollableContainer mGridViewScrollableContainer = new GridViewScrollableContainer();

    private NotesAdapter mNotesAdapter;
    /**
     * Built once in onCreate from the fragment uri and reused by every getLoader call.
     */
    private PreparedQuery<Note> mNoteQuery;

    /**
     * Starts as Fallback.INSTANCE, and setCallback swaps null for it, so calls through mCallback
     * need no null check.
     */
    private ModuleCallback mCallback = Fallback.INSTANCE;

    //endregion

    //region Creator

    public static NotesFragment newInstance(Uri uri) {
        // The uri travels in the arguments bundle, which getUri reads back, so it is still there
        // when the system recreates the fragment.
        NotesFragment fragment = new NotesFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);
        return fragment;
    }

    //endregion

    //region Interface

    public void setCallback(ModuleCallback callback) {
        mCallback = (callback != null) ? callback : Fallback.INSTANCE;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registers the empty-state card in the footer at position 0 on each attach;
        // onLoadFinished later shows or hides it through CARD_EMPTY_STATE_ID.
        getCardsWrapper().add(CardsWrapper.Builder.create(CARD_EMPTY_STATE_ID).inFooter().atPosition(CARD_EMPTY_STATE_POSITION).withFrontCard(
                NotesCardEmptyState.newInstance(getUri())));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on getUri, so the fragment must have been created through newInstance; getLoader
        // runs this query.
        mNoteQuery = NoteQuery.buildNotesQuery(content(), getUri());
        // Casting null is legal, so with no parent fragment setCallback falls back to
        // Fallback.INSTANCE; a parent that is not a ModuleCallback throws ClassCastException here.
        setCallback((ModuleCallback) getParentFragment());
        Analytics.getInstance().trackModuleViewed("Note", ModuleUri.isEveryone(getUri()));
        mNotesAdapter = new NotesAdapter(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Note sticky view quick return bottom
        mQuickReturnLayout.attachQuickReturnToBottom(R.layout.note_sticky_view);
        ((QuickReturnAddButton) mQuickReturnLayout.findQuickReturnBottomView(R.id.note_sticky_view_action_add)).setOnClickListener(this);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Starts in step with any sync already running, since onSyncChanged only reacts to events
        // that arrive later.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());

        // Restore empty card
        mNoContent.removeAllViews();
        // Clearing first means the container holds only what the wrapper attaches now.
        getCardsWrapper().attach(mNoContent);

        // Restore quick return layout listener
        mNotesGrid.setOnScrollListener(mQuickReturnLayout);

        // Attach the scrollable view
        mGridViewScrollableContainer.setScrollableView(mNotesGrid);

        // Both ids are listed because onLoadFinished shows only one of the grid and the empty
        // container at a time.
        mSwipeRefreshLayout.setSwipeableChildren(R.id.module_note_list, R.id.module_note_no_content);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Undoes the attach from onCreateView before the base class tears down the view.
        getCardsWrapper().detach(mNoContent);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Handed to the base class before its own onActivityCreated runs, not after.
        setWaitForLoadCollectionForPersonId(ModuleUri.getPersonId(getUri()));
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult data) {
        super.onLoadFinished(loader, data);
        // mCollectionCount comes from the base class; for example, 3 notes show the grid and hide
        // the empty card, while 0 does the reverse.
        if (mCollectionCount != 0) {
            mNotesGrid.setVisibility(View.VISIBLE);
            mNoContent.setVisibility(View.GONE);
            getCardsWrapper().detachFromView(CARD_EMPTY_STATE_ID);

            // Open the first unlocked note
            for (int index = 0; index < mNotesAdapter.getCount(); index++) {
                ExpandedNote expandedNote = mNotesAdapter.getItem(index);
                Note note = expandedNote.mParent;
                if (!note.isLocked()) {
                    Uri uri = ModuleUtils.viewerUriForModel(getUri(), note);
                    mCallback.onModuleActionAsked(uri);
                    break;
                }
            }
        } else {
            mNotesGrid.setVisibility(View.GONE);
            mNoContent.setVisibility(View.VISIBLE);
            getCardsWrapper().attachToView(CARD_EMPTY_STATE_ID);
        }
    }

    //endregion

    //region Callback

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.note_sticky_view_action_add: {
                // Builds an add action for the same person as this fragment's uri, on the notes
                // module.
                final Uri uri = ModuleUri.performActionAdd().forPerson(getUri()).on("notes").build();
                mCallback.onModuleActionAsked(uri);
                break;
            }
        }
    }

    @OnItemClick(R.id.module_note_list) public void onNoteGridItemClicked(int position) {
        ExpandedNote expandedNote = mNotesAdapter.getItem(position);
        if (expandedNote != null) {
            final Note note = expandedNote.mParent;
            if (note != null) {
                // Locked notes are not opened; the user gets an info toast instead.
                if (!note.isLocked()) {
                    final Uri uri = ModuleUri.performActionViewer().forPerson(getUri()).on("notes").withId(note.getLocalId()).build();
                    mCallback.onModuleActionAsked(uri);
                } else {
                    CareDroidToast.showTextResource(getBaseActivity(), R.string.module_note_locked_unsupported, CareDroidToast.Style.INFO);
                }
            }
        }
    }

    /**
     * Starts a NoteActionMode with a result uri for the pressed note and passes this fragment as
     * its ModuleCallback, so its requests go up through mCallback.
     */
    @OnItemLongClick(R.id.module_note_list) public boolean OnNoteGridItemLongClicked(int position) {
        ExpandedNote expandedNote = mNotesAdapter.getItem(position);
        if (expandedNote != null) {
            Note note = expandedNote.mParent;
            if (note != null) {
                //start the action mode
                startActionMode(new NoteActionMode(getActivity(), ModuleUri.performResult().forPerson(getUri()).on("notes").withId(note.getLocalId()).build(), this));
                // Returning true consumes the long press, so no tap is delivered for it.
                return true;
            }
        }
        return true;
    }

    //endregion

    //region SwipeRefreshLayout

    @Override
    public void onRefresh() {
        // Syncs only the person in this fragment's uri; the array holds the same value that
        // getContentType returns.
        UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()), new Integer[]{4});
    }

    //endregion

    //region Subscribe

    @Subscribe
    @Override
    public void onSyncChanged(SyncEvent event) {
        // Events that haven't failed turn the spinner on at progress 0, and leave it as is between
        // 0 and 100; any other event, including any failure, stops it.
        if (!event.isFailed() && !event.isEntityGone()) {
            if (event.getProgress() == 0) {
                mSwipeRefreshLayout.setRefreshing(true);
                return;
            } else if (event.getProgress() != 100) {
                return;
            }
        }
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Subscribe
    public void onSyncNotesChanged(NotesSyncEvent notesEvent) {
        new StringBuilder().append("onSyncNotesChanged(): event: ").append(notesEvent);
        // Passes the note's local id, result and progress to onSyncCollectionChange from the base
        // class.
        onSyncCollectionChange(notesEvent.getLocalId(), notesEvent.getResult(), notesEvent.getProgress());
    }

    //endregion

    //region BaseCollectionFragment

    @Override
    protected AdapterExt getAdapter() {
        return mNotesAdapter;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Loader getLoader(int id, Bundle args) {
        // id and args are not used; the loader runs mNoteQuery from onCreate and applies
        // NotesAdapter.PostProcessor to its results.
        return Content.getInstance().getDao(Note.class).getSessionListLoader(getActivity(), mNoteQuery, true, new NotesAdapter.PostProcessor());
    }

    @Override
    protected int getLoaderId() {
        return NOTES_LIST_LOADER_ID;
    }

    @Override
    protected int getContentType() {
        return 4;
    }

    //endregion

    //region BaseProgressFragment

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mGridViewScrollableContainer;
    }

    //endregion

    //region AbstractFragment

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_note;
    }

    @Override
    public Uri getUri() {
        // getArguments() is null for a fragment not set up by newInstance or setArguments, and
        // that would throw here.
        return getArguments().getParcelable(KEY_FRAGMENT_URI_ARG);
    }

    //endregion

    //region Module callback

    @Override
    public void onModuleActionAsked(Uri uri) {
        // Lets NoteActionMode, which gets this fragment as its callback, reach the parent through
        // mCallback.
        mCallback.onModuleActionAsked(uri);
    }

    //endregion

}
