/*
 * Base screen that shows one post as a list header, its comments beneath, and a bottom bar for
 * writing a new comment. onActivityCreated starts the post loader, but the comments loader starts
 * only once onSegmentUserLoaded supplies the current user. onCreateLoader and onLoadFinished send
 * each loader id either to the subclass's post loader and bindPostView or to the inherited
 * collection handling. Sync events from the bus drive the swipe-refresh spinner, and a finished
 * inbox sync restarts both loaders. Subclasses supply the post view and its binding, the post
 * loader, draft saving and deletion.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.sync.InboxSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.SimpleTextWatcher;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.FilterImageView;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.StringExt;
import android.support.v4.widget.SwipeRefreshLayout;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * POST is the single item bound into the header; COMMENT is the row type handed to
 * BasePostCommentAdapter.
 */
public abstract class BasePostCommentsEditFragment<POST extends BaseCachedModel, COMMENT extends BaseCachedModel>
        extends BaseProgressCollectionFragment implements View.OnClickListener,
        BasePostCommentAdapter.ViewCallback<COMMENT>, SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = BasePostCommentsEditFragment.class.getSimpleName();

    /**
     * Both ids come from Authorities.loaderId keyed on this class's fixed simple name, so every
     * subclass gets the same values; onCreateLoader and onLoadFinished compare against them.
     */
    protected static final int POST_LOADER_ID = Authorities.loaderId(TAG, "post.loader.id");
    protected static final int COMMENTS_LIST_LOADER_ID = Authorities.loaderId(TAG, "comments.loader.id");

    protected static final long COMMENT_SAVER_ID = Authorities.loaderId(TAG, "comments.saver.id");

    @BindView(R.id.module_base_post_comment_edit_toolbar)
    protected Toolbar mToolbar;

    @BindView(R.id.module_base_post_comment_edit_swipe_refresh)
    protected SwipeRefreshLayoutExt mSwipeRefreshLayout;

    @BindView(R.id.module_base_post_comment_edit_quick_return)
    protected QuickReturnLayout mQuickReturnLayout;

    /**
     * Null until the post loader delivers exactly one row; onClick passes it to saveDraft as it
     * stands.
     */
    protected POST mPost;

    protected BasePostCommentAdapter<COMMENT> mAdapter;

    protected LayoutInflater mInflater;
    protected View mPostView;
    protected FilterImageView mPostCommentSendBton;
    protected ClearEditText mPostCommentEdit;
    protected ListView mPostCommentsList;

    /**
     * Tint for the enabled send button, read from the theme in onCreate; the disabled tint is
     * grey_500.
     */
    private int mColorPrimary;

    protected final ListViewScrollableContainer mListViewScrollableContainer = new ListViewScrollableContainer();

    /**
     * setCallback never stores null, because it substitutes the fallback instance.
     */
    protected ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * Set by onSegmentUserLoaded and onSegmentPeopleLoaded respectively; both stay null until
     * those callbacks run.
     */
    protected Person mPersonYou = null;
    protected Person mPersonSelected = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears the inherited mTrigDefaultLoader flag; loaders here are started explicitly in
        // onActivityCreated and onSegmentUserLoaded.
        mTrigDefaultLoader = false;
        setHasOptionsMenu(true);
        // The parent fragment is cast to ModuleCallback, so a parent of another type throws
        // ClassCastException here; with no parent the fallback callback is used.
        setCallback((ModuleCallback) getParentFragment());

        mAdapter = new BasePostCommentAdapter<COMMENT>(getActivity(), this);
        mInflater = CareDroidTheme.createThemedInflater(getActivity());
        mColorPrimary = CareDroidTheme.getInstance().getPrimaryColor();
    }

    public void setCallback(final ModuleCallback callback) {
        mCallback = (callback == null) ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The bound views mToolbar, mSwipeRefreshLayout and mQuickReturnLayout are used right
        // after this call, so they must be set by the time super.onCreateView returns.
        final View result = super.onCreateView(inflater, container, savedInstanceState);

        mToolbar.inflateMenu(R.menu.toolbar_viewer);
        mToolbar.setBackgroundColor(CareDroidTheme.getInstance().getPrimaryColor());
        mToolbar.getMenu().findItem(R.id.menu_edit).setVisible(false);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation reports an edit-cancelled close action addressed to everyone and
                // does not save the draft.
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
                        .forEveryone()
                        .build());
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
                final boolean result;
                // Only menu_delete is consumed; returning false for any other item leaves it
                // unhandled by this listener.
                switch (menuItem.getItemId()) {
                    case R.id.menu_delete:
                        result = true;
                        onDeletePostAsked();
                        break;
                    default:
                        result = false;
                        break;
                }
                return result;
            }
        });

        // The message bar spans the screen's width, as its edit fills the room beside the send button.
        mQuickReturnLayout.attachQuickReturnToBottom(R.layout.post_comment_sticky_view).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The edit and send button live in the sticky bottom view, so they are looked up through
        // the quick-return layout rather than the fragment root.
        mPostCommentEdit = (ClearEditText) mQuickReturnLayout.findQuickReturnBottomView(R.id.post_comment_sticky_edit);
        mPostCommentSendBton = (FilterImageView) mQuickReturnLayout.findQuickReturnBottomView(R.id.post_comment_sticky_send);
        mPostCommentSendBton.setOnClickListener(this);
        mPostCommentEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(final Editable editable) {
                // The send button is enabled only when the text left after getTrimmedText and
                // StringExt.trimSpaces is non-empty; ensureView and the null checks skip events
                // that arrive while the view is not ready.
                if (ensureView() && mPostCommentEdit != null && editable != null) {
                    final String subject = mPostCommentEdit.getTrimmedText();
                    activateCommentEdit((!TextUtils.isEmpty(StringExt.trimSpaces(subject, ' '))));
                }
            }
        });


        mSwipeRefreshLayout.setOnRefreshListener(this);
        // onSyncChanged only turns the spinner on at progress 0, so this initial state covers a
        // sync already under way whose start event this view missed.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());
        mQuickReturnLayout.setQuickReturnBottomViewLocked(true);

        mPostCommentsList = (ListView) result.findViewById(R.id.module_base_post_comment_edit_list);
        mPostCommentsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        mPostView = newPostView();
        if(mPostView != null) {
            // The post view becomes a non-selectable header; if newPostView returns null there is
            // no header, and bindPostView later receives null.
            mPostCommentsList.addHeaderView(mPostView, null, false);
        }

        // The padding footer is added after the header and, like it, cannot be selected.
        mPostCommentsList.addFooterView(createBottomPaddingView(), null, false);
        // The quick-return layout listens to the list's scrolling.
        mPostCommentsList.setOnScrollListener(mQuickReturnLayout);

        mListViewScrollableContainer.setScrollableView(mPostCommentsList);
        // Send starts disabled because the edit starts empty; the text watcher enables it later.
        activateCommentEdit(false);

        Window window = getBaseActivity().getWindow();
        if(window != null) {
            // ADJUST_RESIZE shrinks the window for the soft keyboard, so the bottom comment bar
            // stays visible above it.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        return result;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public void onSegmentUserLoaded(final Person person) {
        mPersonYou = person;
        // Starting the comments loader here means it runs only after the current user is known;
        // initLoader reuses an existing loader with this id on later calls.
        getLoaderManager().initLoader(COMMENTS_LIST_LOADER_ID, null, this);
    }

    @Override
    public void onSegmentPeopleLoaded(final Person person) {
        mPersonSelected = person;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // The post loader starts here, before super.onActivityCreated; the comments loader waits
        // for onSegmentUserLoaded.
        setWaitForLoadCollectionForPersonId(ModuleUri.getPersonId(getUri()));
        getLoaderManager().initLoader(POST_LOADER_ID, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh syncs the person from the URI for this screen's content type;
        // onSyncChanged then drives the spinner.
        UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()), getContentType());
    }

    @Subscribe
    @Override
    public void onSyncChanged(final SyncEvent syncEvent) {
        // With a null result and an entity that still exists, progress 0 turns the spinner on and
        // any progress other than 100 leaves it as is; every other case stops it. For example,
        // progress 40 with no error changes nothing, while progress 40 with an error result stops
        // the spinner.
        if((com.evvinex.caredroid.CareDroidException.isNull(syncEvent.getResult()) && !syncEvent.isEntityGone())) {
            if(syncEvent.getProgress() == 0) {
                mSwipeRefreshLayout.setRefreshing(true);
                return;
            } else if(syncEvent.getProgress() != 100) {
                return;
            }
        }
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.post_comment_sticky_send:
                try {
                    // Send saves the draft of mPost with closeView true; any exception is reported
                    // under the subclass's tag instead of propagating.
                    saveDraft(mPost, true);
                } catch (Exception ex) {
                    CareDroidBugReport.reportWithException(getFragmentTag(), "Failed to start saving the draft for the comment", ex);
                }
                break;
        }
    }

    @Override
    public Loader onCreateLoader(final int i, final Bundle bundle) {
        final Loader loader;
        // The post id goes to the subclass and the comments id from getLoaderId to the inherited
        // collection loader; any other id yields null.
        if(i == POST_LOADER_ID) {
            loader = getPostLoader();
        } else if(i == getLoaderId()) {
            loader = super.onCreateLoader(i, bundle);
        } else {
            loader = null;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(final Loader loader, final LoaderResult loaderResult) {
        if(loader.getId() == POST_LOADER_ID) {
            final long count = loaderResult.getCount();
            // The post is taken only when the loader reports exactly one row with data; zero or
            // several rows leave mPost and the header unchanged.
            if(count == 1 && loaderResult.data != null) {
                mPost = ((List<POST>) loaderResult.data).get(0);
                bindPostView(mPostView, mPost);
            }
        } else if(loader.getId() == getLoaderId()) {
            super.onLoadFinished(loader, loaderResult);
        }
    }

    @Override
    public void onDestroyView() {
        // Only the post loader is destroyed here, before super runs.
        getLoaderManager().destroyLoader(POST_LOADER_ID);
        super.onDestroyView();
    }

    @Override
    protected AdapterExt getAdapter() {
        return mAdapter;
    }

    @Subscribe
    public void onSyncInboxChanged(final InboxSyncEvent syncEvent) {
        // Every inbox event is forwarded to the collection handling; only a finished sync at
        // progress 100 with a null result reloads the post and the person's comments.
        onSyncCollectionChange(syncEvent.getLocalId(), syncEvent.getResult(), syncEvent.getProgress());
        if(syncEvent.getProgress() == 100 && CareDroidException.isNull(syncEvent.getResult())) {
            getLoaderManager().restartLoader(POST_LOADER_ID, null, this);
            restartCollectionLoaderForPerson(ModuleUri.getPersonId(getUri()));
        }
    }

    @Override
    protected int getLoaderId() {
        // Ties the inherited collection handling to the comments loader id that onCreateLoader and
        // onLoadFinished check.
        return COMMENTS_LIST_LOADER_ID;
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mListViewScrollableContainer;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_base_post_comment_edit;
    }

    protected abstract String getFragmentTag();

    /**
     * Called once in onCreateView; returning null means no header.
     */
    protected abstract View newPostView();

    /**
     * Called with the header view and the post each time the post loader yields a single row; the
     * return value is not used here.
     */
    protected abstract View bindPostView(View postView, POST post);

    /**
     * Called from the send button with closeView true; its result is not used, and any exception
     * it throws is caught and reported.
     */
    protected abstract boolean saveDraft(POST post, boolean closeView);

    /**
     * Invoked when the toolbar's delete item is chosen.
     */
    protected abstract void onDeletePostAsked();

    /**
     * Supplies the loader for POST_LOADER_ID; onLoadFinished casts its data to a List of POST.
     */
    protected abstract Loader getPostLoader();

    /**
     * Sets the enabled state and the tint together: grey_500 when disabled, the theme's primary
     * color when enabled.
     */
    final void activateCommentEdit(final boolean bln) {
        mPostCommentSendBton.setEnabled(bln);
        mPostCommentSendBton.setColorFilter(!bln ? getResources().getColor(R.color.grey_500) : mColorPrimary);
    }
}
