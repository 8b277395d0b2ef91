/*
 * Shows one journal entry as a fixed header above the list of its comments, and lets the user post
 * a comment from a bottom bar, delete the entry from the toolbar, and long-press a comment to open
 * an action mode for it. Two loaders feed the screen: the journal view loader, keyed by the entity
 * id in the fragment URI, fills the header and mJournal; the comments list loader is run through
 * the base class and supplied by getLoader. Sync events drive the pull-to-refresh spinner and
 * reload the header after a successful journal sync. A comment save is tagged with
 * COMMENT_SAVER_ID, and the matching StoreContentEvent closes the progress dialog, clears the
 * input, refreshes the comments and starts a sync.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.events.sync.JournalsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.VideoUploadCheckTask;
import com.evvinex.caredroid.careapp.ui.modules.journals.comments.CommentActionMode;
import com.evvinex.caredroid.careapp.ui.modules.journals.comments.JournalCommentsAdapter;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.utils.ValidationUtils;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.IntExt;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Fragment allowing comments edition on journal entries, and deletion !
 * Based on {@link BaseProgressCollectionFragment}'s progress capabilities
 */
@ModuleFragment(action = "viewer", name = { "journal", "comments" })
public class JournalsViewerFragment extends BaseProgressCollectionFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener, JournalsAdapter.Callback, SwipeRefreshLayout.OnRefreshListener {

    // Every loader id and key name below is derived from TAG plus a label, which scopes them to
    // this class.
    public static final String TAG = JournalsViewerFragment.class.getSimpleName();

    /** Content edit task ids */
    private static final long COMMENT_SAVER_ID = Authorities.loaderId(TAG, "commentSaverId");
    @SuppressWarnings("unused")
    private static final long COMMENT_UPDATER_ID = Authorities.loaderId(TAG, "commentUpdaterId");

    /** Loader ids */
    private static final int JOURNAL_VIEW_LOADER_ID = Authorities.loaderId(TAG, "journalViewLoader");
    private static final int COMMENTS_LIST_LOADER_ID = Authorities.loaderId(TAG, "commentsListLoader");

    // Key under which getLoaderArgs stores the person id taken from the fragment URI.
    private static final String KEY_PERSON_LOCAL_ID = Authorities.keyName(TAG, "personLocalId");

    // The URI is the only input: the ModuleUri helpers read the person id and the journal entity
    // id from it, and onLoadFinished may read a target comment id from its path. Retaining the
    // instance keeps mJournal, both adapters and mTracker across configuration changes, while the
    // views are rebuilt in onCreateView.
    public static JournalsViewerFragment newInstance(Uri uri) {
        final JournalsViewerFragment fragment = new JournalsViewerFragment();
        final Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    // Holds the async tasks started here, so onDestroy can cancel them all with one call.
    private final EnhancedAsyncTask.Tracker mTracker = new EnhancedAsyncTask.Tracker();

    // The last video check task started; onVideoPlaybackAsked asks mTracker whether it is still
    // running before starting another.
    private VideoUploadCheckTask mVideoUploadCheckTask;

    @BindView(R.id.module_journal_viewer_toolbar) Toolbar mToolbar;
    @BindView(R.id.module_journal_viewer_swipe_refresh) SwipeRefreshLayoutExt mSwipeRefreshLayout;

    // The comments list, with the journal header added as its first row.
    private ListView mCommentsList;

    private View mJournalHeaderView;

    private ClearEditText mCommentEditTxt;
    private ImageButton mCommentSendBton;

    // The entry most recently restored from the journal loader; it stays null until the first
    // load, which is why onDeleteItemAsked checks it.
    private Journal mJournal;

    // Created on the first journal load and used only to bind the header view, not as a list
    // adapter.
    private JournalsAdapter mModuleJournalsAdapter;
    private JournalCommentsAdapter mModuleJournalCommentsAdapter;

    private QuickReturnLayout mQuickReturnLayout;

    // Final and created in the constructor, so the same container outlives view recreation;
    // onCreateView points it at each new list.
    private final ListViewScrollableContainer mListViewScrollableContainer;

    // Never null: the constructor and setCallback both fall back to
    // ModuleCallback.Fallback.INSTANCE.
    ModuleCallback mCallback;

    public JournalsViewerFragment() {
        mCallback = ModuleCallback.Fallback.INSTANCE;
        mListViewScrollableContainer = new ListViewScrollableContainer();
    }

    public void setCallback(ModuleCallback callback) {
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // When there is no parent fragment, setCallback receives null and installs the fallback
        // callback.
        setCallback((ModuleCallback) getParentFragment());
        Analytics.getInstance().trackModuleEvent("Item viewed", "Journal entry");
    }

    @Override
    public void onDestroy() {
        // Cancels any tracked task, such as a running video check, before the fragment is gone.
        mTracker.cancelAll();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mToolbar is used right after this call, so the view binding has already run by this
        // point.
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        mQuickReturnLayout = (QuickReturnLayout) view.findViewById(R.id.module_journal_viewer_quick_return);

        mToolbar.inflateMenu(R.menu.toolbar_viewer);
        mToolbar.setBackgroundColor(CareDroidTheme.getInstance().getPrimaryColor());
        final MenuItem editMenuItem = mToolbar.getMenu().findItem(R.id.menu_edit);
        // The edit action is hidden; the toolbar of this viewer offers only delete.
        editMenuItem.setVisible(false);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back closes the module through a cancelled edit-close action sent to
                // everyone.
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
                        .forEveryone()
                        .build());
            }
        });

        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Any item other than delete returns false, so it is left to other handlers.
                boolean handled = true;
                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        onDeleteItemAsked();
                        break;

                    default:
                        handled = false;
                        break;
                }
                return handled;
            }
        });

        // The bottom sticky view must be attached before its edit box and send button can be
        // looked up below.
        // The bar spans the screen, so its edit box has room for the comment.
        mQuickReturnLayout.attachQuickReturnToBottom(R.layout.journal_comment_sticky_view).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        final View stickyView = mQuickReturnLayout.findQuickReturnBottomView(R.id.journal_comment_sticky_edit);
        mCommentEditTxt = (ClearEditText) stickyView;

        mCommentSendBton = (ImageButton) mQuickReturnLayout.findQuickReturnBottomView(R.id.journal_comment_sticky_send);
        mCommentSendBton.setOnClickListener(this);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Starts in step with SyncService, because a sync may already be running before this view
        // exists.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());

        // Locks the comment bar at the bottom; the list's scroll listener is set to the
        // quick-return layout further down.
        mQuickReturnLayout.setQuickReturnBottomViewLocked(true);

        // attachToRoot is false because addHeaderView attaches the header to the list later.
        mJournalHeaderView = CareDroidTheme.createThemedInflater(getActivity()).inflate(R.layout.list_item_journal, mCommentsList, false);
        final TextView journalBody = (TextView) mJournalHeaderView.findViewById(R.id.list_item_journal_body_txt);
        // Makes the journal body selectable so its text can be copied.
        journalBody.setTextIsSelectable(true);

        // Disable hardware acceleration on the images.
        mJournalHeaderView.findViewById(R.id.list_item_journal_photo).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mJournalHeaderView.findViewById(R.id.list_item_journal_avatar).setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mCommentsList = (ListView) view.findViewById(R.id.module_journal_viewer_comments_list);
        mCommentsList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // The header is added as non-selectable, yet it still counts toward list positions, which
        // onItemLongClick corrects for.
        mCommentsList.addHeaderView(mJournalHeaderView, null, false);
        mCommentsList.addFooterView(createBottomPaddingView(), null, false);
        mCommentsList.setOnItemLongClickListener(this);
        mCommentsList.setOnScrollListener(mQuickReturnLayout);
        mListViewScrollableContainer.setScrollableView(mCommentsList);

        final Window window = getBaseActivity().getWindow();
        // With ADJUST_RESIZE, the window shrinks when the keyboard opens, so the comment bar stays
        // in view above it.
        if (window != null) window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The callback is set again here, once the parent fragment is surely attached.
        if (getParentFragment() != null) {
            setCallback((ModuleCallback) getParentFragment());
        }

        // Gives the base class the person id from the URI, so that its collection load is tied to
        // that person.
        setWaitForLoadCollectionForPersonId(ModuleUri.getPersonId(getUri()));
        // Starts the journal loader, with this fragment as its callbacks; onCreateLoader builds it
        // from the URI's entity id.
        getLoaderManager().initLoader(JOURNAL_VIEW_LOADER_ID, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh asks for a sync of the person named in the URI.
        UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()), 1);
    }

    @Subscribe
    @Override
    public void onSyncChanged(SyncEvent event) {
        // A non-failed, non-gone event at progress 0 shows the spinner, and other non-failed
        // progress values below 100 leave it unchanged; everything else, including any failed
        // event, stops it.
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

    @Override
    public void onClick(View view) {
        // Only the send button is registered with this listener; clicks from any other view do
        // nothing.
        switch (view.getId()) {
            case R.id.journal_comment_sticky_send:
                handleSendButton();
                break;
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // An unknown id yields null.
        Loader loader = null;
        if (id == JOURNAL_VIEW_LOADER_ID) {
            loader = JournalsAdapter.createJournalLoader(getBaseActivity(), ModuleUri.getEntityId(getUri()));
        } else if (id == getLoaderId()) {
            loader = super.onCreateLoader(id, args);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, final LoaderResult loaderResult) {
        if (loader.getId() == JOURNAL_VIEW_LOADER_ID) {
            final Cursor data = (Cursor) loaderResult.data;
            // moveToNext moves to the first row. A null, closed or empty cursor means the entry no
            // longer exists, so the module is asked to finish.
            if (data != null && !data.isClosed() && data.moveToNext()) {
                if (mModuleJournalsAdapter == null) {
                    mModuleJournalsAdapter = new JournalsAdapter(getBaseActivity(), this);
                }
                mJournal = JournalsAdapter.JournalsQuery.restore(data);
                // The options menu is rebuilt because it may depend on the newly restored
                // mJournal.
                getBaseActivity().supportInvalidateOptionsMenu();

                mModuleJournalsAdapter.bindJournalView(getBaseActivity(), mJournalHeaderView, data);

                // The header's own comment button is hidden, because this screen already has its
                // own comment bar.
                ViewUtils.setVisibilityById(mJournalHeaderView, R.id.list_item_journal_comment_bton, View.GONE);
            } else {
                mCallback.onModuleActionAsked(ModuleUtils.finishUri(getUri()));
            }
        } else if (loader.getId() == getLoaderId()) {
            final Cursor data = (Cursor) loaderResult.data;
            if (data != null && !data.isClosed()) {
                // Hands the comments result to the base class adapter.
                mAdapter.swapResult(loaderResult);

                final List<String> pathSegments = getUri().getPathSegments();
                // A deep link to a comment has six path segments, with "comments" at index 4 and
                // the comment local id at index 5; for example, a last segment of "42" highlights
                // comment 42. A last segment that is not a number makes Long.valueOf throw
                // NumberFormatException.
                if (pathSegments.size() == 6 && pathSegments.get(4).equals("comments")) {
                    final long commentLocalId = Long.valueOf(pathSegments.get(5));
                    if (mModuleJournalCommentsAdapter != null) {
                        mModuleJournalCommentsAdapter.setHighlightedCommentLocalId(commentLocalId);
                    }

                    // Scans the rows for the first one whose column 0 equals the id; if row 3
                    // matches, the list is scrolled so that position 3 sits 100 pixels below its
                    // top. The cursor is left on the matching row, or on the last row when none
                    // matches.
                    for (int i = 0; i < data.getCount(); i++) {
                        data.moveToPosition(i);
                        if (commentLocalId == data.getLong(0)) {
                            mCommentsList.setSelectionFromTop(i, 100);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Only a reset of the comments loader is passed on to the base class; a reset of the
        // journal loader is ignored.
        if (loader.getId() != JOURNAL_VIEW_LOADER_ID && loader.getId() == getLoaderId()) {
            super.onLoaderReset(loader);
        }
    }

    @Override
    public void onDestroyView() {
        // The journal loader is destroyed together with the view, because it binds into
        // mJournalHeaderView, which belongs to that view.
        getLoaderManager().destroyLoader(JOURNAL_VIEW_LOADER_ID);
        super.onDestroyView();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean handled = false;
        // List positions include the header, so the header count is subtracted; with one header, a
        // long press at position 3 reads adapter item 2. Column 2 holds the journal id, and column
        // 0 holds the comment id.
        final Cursor data = (Cursor) mModuleJournalCommentsAdapter.getItem(position - mCommentsList.getHeaderViewsCount());
        if (data != null && !data.isBeforeFirst() && !data.isAfterLast()) {
            final long journalId = data.getLong(2);
            final long commentId = data.getLong(0);

            // Column 7 tells whether the comment may be deleted.
            if (!IntExt.intToBoolean(data.getInt(7))) {
                CareDroidToast.showTextResource(getBaseActivity(), R.string.module_journal_viewer_comment_cannot_be_deleted, CareDroidToast.Style.INFO);
                handled = true;
            } else {
                // The action mode receives a URI that names the person, the journal and the
                // comment, and it reports through mCallback.
                final Uri uri = ModuleUri.performResult().forPerson(getUri()).on("journal").withId(journalId).on("comments").withId(commentId).build();
                startActionMode(new CommentActionMode(getActivity(), uri, mCallback));
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public void onVideoPlaybackAsked(String videoUri) {
        // Only one check runs at a time; taps made while a check is running are ignored.
        if (!mTracker.isRunning(mVideoUploadCheckTask)) {
            mVideoUploadCheckTask = new VideoUploadCheckTask(getBaseActivity(), mTracker);
            mVideoUploadCheckTask.executeSerial(Uri.parse(videoUri));
        }
    }

    @Override
    public void onJounalViewerAsked(long journalId) {}

    @Override
    protected AdapterExt getAdapter() {
        // Created lazily, with the session's person id, and then reused for the life of the
        // retained fragment.
        if (mModuleJournalCommentsAdapter == null) {
            mModuleJournalCommentsAdapter = new JournalCommentsAdapter(getActivity(), SessionController.getInstance().getPersonId());
        }
        return mModuleJournalCommentsAdapter;
    }

    @Override
    protected Loader getLoader(int id, Bundle args) {
        // Both id and args are ignored; the loader always lists the comments of the journal entity
        // named in the URI.
        return JournalCommentsAdapter.createCommentsLoader(getBaseActivity(), ModuleUri.getEntityId(getUri()));
    }

    @Subscribe
    public void onSyncJournalEntriesChanged(JournalsSyncEvent event) {
        new StringBuilder("onSyncJournalEntriesChanged(): event: ").append(event);
        // The base class first handles the collection progress. Then, only on progress 100 with no
        // error result, the journal loader is restarted so that the header shows the synced entry.
        onSyncCollectionChange(event.getLocalId(), event.getResult(), event.getProgress());
        if (event.getProgress() == 100 && CareDroidException.isNull(event.getResult())) {
            getLoaderManager().restartLoader(JOURNAL_VIEW_LOADER_ID, null, this);
        }
    }

    @Override
    protected int getLoaderId() {
        return COMMENTS_LIST_LOADER_ID;
    }

    @Override
    protected int getContentType() {
        return 1;
    }

    @Override
    protected Bundle getLoaderArgs() {
        final Bundle b = new Bundle();
        b.putLong(KEY_PERSON_LOCAL_ID, ModuleUri.getPersonId(getUri()));
        return b;
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mListViewScrollableContainer;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_journal_viewer;
    }

    // Only an entry that is loaded and deletable gets a confirmation dialog. Its title is the
    // entry body, or the journal module title when the body is empty.
    final void onDeleteItemAsked() {
        if (mJournal != null && mJournal.isDeletable()) {
            showConfirmationDialog(TextUtils.isEmpty(mJournal.getBody()) ? getString(R.string.module_title_journal) : mJournal.getBody(),
                                   getString(R.string.delete_confirmation_dialog_journal));
        } else {
            CareDroidToast.showTextResource(getBaseActivity(), R.string.module_journal_list_cannot_be_deleted, CareDroidToast.Style.INFO);
        }
    }

    @Override
    public void onConfirmationDialogOK() {
        // Confirming starts the delete of the journal named by the URI; the result is reported
        // through mCallback.
        new JournalDeleteAction(getBaseActivity(), getUri(), mCallback).start(Journal.class);
    }

    private void handleSendButton() {
        if (ValidationUtils.isFieldIsValid(mCommentEditTxt)) {
            // While a save with this id is still pending, taps are ignored, so pressing twice does
            // not create duplicate comments.
            if (!content().getEdit().hasSaveTask(COMMENT_SAVER_ID)) {
                // The new comment is tied to the journal entity id. It is marked as non-draft and
                // deletable, is authored by the session person and is stamped with the current UTC
                // time.
                final Comment comment = Comment.create(ModuleUri.getEntityId(getUri()));

                comment.setIsDraft(false);
                comment.setDeletable(true);

                comment.setBody(mCommentEditTxt.getTrimmedText());
                comment.setAuthorId(SessionController.getInstance().getPersonId());
                comment.setCreatedAt(TimeUtils.nowUtcString());

                // The dialog stays up until onStoreEvent receives the event for COMMENT_SAVER_ID.
                showProgressDialog(false, getString(R.string.saving));
                content().getEdit().save(COMMENT_SAVER_ID, Comment.class, comment);
            }
        } else {
            CareDroidToast.showTextResource(getBaseActivity(), R.string.module_journal_viewer_comment_write_something, CareDroidToast.Style.INFO);
        }

    }

    @Subscribe
    public void onStoreEvent(StoreContentEvent event) {
        new StringBuilder("onStoreEvent(): event=").append(event);
        // Store events for other ids are ignored.
        if (event.getLoaderId() == COMMENT_SAVER_ID) {
            hideProgressDialog();
            // A save counts as successful only with a null result and a non-zero content id.
            if (CareAppException.isNull(event.getResult()) && event.getContentId() != 0) {
                // The toast appears only when the device is offline and a session exists.
                if (!NetworkController.getInstance().isConnected() && SessionController.getInstance().hasSession()) {
                    CareDroidToast.showTextResource(getActivity(), R.string.module_journal_viewer_comment_save_succeed, CareDroidToast.Style.INFO);
                }

                if (mCommentEditTxt != null) {
                    mCommentEditTxt.setText("");
                    ViewUtils.setKeyboardVisible((Context) getBaseActivity(), (View) mCommentEditTxt, false);
                }

                if (mCommentsList != null) {
                    // Scrolls to the last row, using the adapter count from before the comments
                    // reload.
                    mCommentsList.setSelection(mModuleJournalCommentsAdapter.getCount() - 1);
                }

                // Signals a change to the journal's comments so they reload, then starts a sync
                // for the person.
                JournalCommentsAdapter.notifyChanges(getBaseActivity(), ModuleUri.getEntityId(getUri()));
                Analytics.getInstance().trackModuleEvent("Item added", "Comment");
                UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()), 1);
            } else {
                CareDroidToast.showTextResource(getActivity(), R.string.module_journal_edit_save_error, CareDroidToast.Style.ALERT);
            }
        }
    }
}
