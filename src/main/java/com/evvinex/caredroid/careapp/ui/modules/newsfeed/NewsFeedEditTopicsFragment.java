/*
 * Lets the user choose which news feed topics they follow. onCreate builds a query of every topic
 * ordered by name; the base collection fragment runs it through the loader from getLoader, with
 * NewsFeedEditTopicAdapter.PostProcessor turning rows into the adapter's cache. The back button
 * and the toolbar navigation both lead to exitDoneAsked, which either closes at once when nothing
 * changed or queues an edit task that applies the toggled topics to the singleton Settings row.
 * The outcome of that task comes back as a ContentOperationEvent, which ends with closing the
 * screen, and a finished news feed sync reloads the list.
 */
package com.evvinex.caredroid.careapp.ui.modules.newsfeed;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.sync.NewsFeedSyncEvent;
import com.evvinex.caredroid.careapp.model.NewsFeedTopic;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.TopicList;
import com.evvinex.caredroid.careapp.model.dao.NewsFeedTopicDao;
import com.evvinex.caredroid.careapp.model.dao.SettingsDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;

@ModuleFragment(action = "edit", name = "news_feed")
public class NewsFeedEditTopicsFragment extends BaseProgressCollectionFragment {

    public static final String TAG = NewsFeedEditTopicsFragment.class.getSimpleName();

    /**
     * Two ids derived from the fragment tag: one for the topic list loader, one for the background
     * task that saves changes.
     */
    private static final int NEWS_FEED_TOPICS_LOADER =
            Authorities.loaderId(NewsFeedEditTopicsFragment.TAG, "news_feed_topics.loaderId");
    private static final int NEWS_FEED_TOPICS_UPDATER =
            Authorities.loaderId(NewsFeedEditTopicsFragment.TAG, "news_feed_topics.updaterId");

    @BindView(R.id.module_news_feed_topics_edit_list)
    ListView mNewsFeedTopicList;
    @BindView(R.id.module_news_feed_topics_edit_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.module_news_feed_topics_edit_swipe_refresh)
    SwipeRefreshLayoutExt mSwipeRefreshLayout;

    private final ListViewScrollableContainer mListViewScrollableContainer = new ListViewScrollableContainer();
    private PreparedQuery<NewsFeedTopic> mNewsFeedTopicQuery;
    private NewsFeedEditTopicAdapter.PostProcessor mPostProcessor;
    /**
     * Starts at the fallback callback, and setCallback keeps it non-null.
     */
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    public static NewsFeedEditTopicsFragment newInstance(Uri uri) {
        final Bundle args = new Bundle();
        final NewsFeedEditTopicsFragment fragment = new NewsFeedEditTopicsFragment();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);
        // The fragment is retained, so the query, the post processor and the callback survive
        // activity re-creation.
        fragment.setRetainInstance(true);
        return fragment;
    }

    public void setCallback(ModuleCallback callback) {
        this.mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNewsFeedTopicQuery = buildNewsFeedTopicsQuery(content());
        mPostProcessor = new NewsFeedEditTopicAdapter.PostProcessor();
        // A null parent fragment leaves the fallback in place through setCallback.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Re-reads the callback from the parent each time the activity is created; without a
        // parent the current callback is kept.
        if (getParentFragment() != null) {
            setCallback((ModuleCallback) getParentFragment());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDoneAsked();
            }
        });
        // Swipe-to-refresh is locked, so the user cannot pull to reload this list.
        mSwipeRefreshLayout.setLocked(true);
        mListViewScrollableContainer.setScrollableView(mNewsFeedTopicList);
        return rootView;
    }

    @Override
    public boolean onBackButtonPressed() {
        exitDoneAsked();
        // Back is always consumed; exitDoneAsked decides whether and how the screen closes.
        return true;
    }

    @Override
    protected Loader getLoader(int loaderId, Bundle args) {
        // Only the topics loader id gets a loader, a session list loader that runs the post
        // processor; any other id gets null.
        return (loaderId == NEWS_FEED_TOPICS_LOADER) ? content().getDao(NewsFeedTopic.class)
                .getSessionListLoader(getBaseActivity(), mNewsFeedTopicQuery, true, mPostProcessor) : null;
    }

    @Subscribe
    public void onSyncNewsFeedChanged(NewsFeedSyncEvent event) {
        final int progress = event.getProgress();
        // Reloads only when the sync reports 100 percent progress with no error; earlier progress
        // events are ignored.
        if (progress == 100
                && CareDroidException.isNull(event.getResult())) {
            restartCollectionLoaderForPerson(-1L);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onContentOperation(@Nullable ContentOperationEvent event) {
        // Only the completion of this fragment's save task is handled; other content operations
        // are ignored.
        if (event != null && event.getLoaderId() == NEWS_FEED_TOPICS_UPDATER) {
            hideProgressDialog();
            if (event.isSuccess()) {
                CareDroidToast.showTextResource(getActivity(), R.string.module_news_feed_topics_changed, CareDroidToast.Style.ALERT);
                Analytics.getInstance().trackFeature("Newsfeed topics changed");
                // After a successful save, a sync is requested so the saved topic choices take
                // effect.
                UiUtils.sync(getActivity(), -1L, new Integer[]{11, 39});
            } else {
                CareDroidBugReport.reportWithException(TAG, "Failed to persist news feed topics changes in the DB",
                        event.getResult());
            }
            // The screen closes after both success and failure.
            closedAsked();
        }
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return this.mListViewScrollableContainer;
    }

    @Override
    protected AdapterExt getAdapter() {
        return new NewsFeedEditTopicAdapter(getActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_news_feed_topics_edit;
    }

    @Override
    protected int getContentType() {
        return 40;
    }

    @Override
    protected int getLoaderId() {
        return NEWS_FEED_TOPICS_LOADER;
    }

    private void closedAsked() {
        // Closing always sends the edit-close-cancelled action to everyone, including after a
        // successful save.
        mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
                .forEveryone()
                .build());
    }

    final void exitDoneAsked() {
        // Nothing happens unless ensureView returns true.
        if (ensureView()) {
            // The cache is null until the loader has delivered, and then back or navigation does
            // nothing.
            final NewsFeedTopicCache topicCache = ((NewsFeedEditTopicAdapter) mAdapter).getTopicCache();
            if (topicCache != null) {
                // If not changes, simply quit
                if (!topicCache.isChanged()) {
                    closedAsked();
                } else if (!Content.getInstance().getEdit().hasCustomTask(NEWS_FEED_TOPICS_UPDATER)) {
                    // Inform the user the changes are being saved
                    showProgressDialog(false, R.string.saving);
                    // Reached only when no save task with this id is pending, so repeated back
                    // presses during a save do not queue a second one.
                    Content.getInstance().getEdit().perform(NEWS_FEED_TOPICS_UPDATER, new RunnableExt() {
                        @Override
                        public void run() throws SQLException {
                            final Content content = content();
                            // The settings row is read again inside the task, through the syncable
                            // DAO, rather than reusing the copy the loader fetched.
                            final SettingsDao settingsDao = (SettingsDao) content.getSyncableDao(
                                    Settings.class, true);
                            final Settings settings = OrmLiteUtils.findFirstWhere(settingsDao,
                                    "id", "singleton");
                            final TopicList userTopics = settings.getTopics();
                            // Only entries whose current state differs from the original are
                            // applied: a topic toggled on and off again is skipped, a newly
                            // selected topic is added if absent, and a deselected one is removed
                            // at its found position if present.
                            for (NewsFeedTopicCache.Value value : topicCache.values()) {
                                // Was the state changed?
                                if (value.isOriginallySelected() != value.isSelected()) {
                                    final NewsFeedTopic topic = value.getTopic();
                                    final boolean selected = value.isSelected();
                                    if (selected && !userTopics.isExisting(topic)) {
                                        userTopics.add(topic.mTopic);
                                    } else if (!selected && userTopics.isExisting(topic)) {
                                        userTopics.remove(userTopics.findPosition(topic));
                                    }
                                }
                            }
                            // The updated topic list is stored; onContentOperation then reacts to
                            // this task's completion.
                            settingsDao.createOrUpdate(settings);
                        }
                    });
                }
            }
        }
    }

    /**
     * Sorts ascending by the topic column; an SQLException is rethrown unchecked, so onCreate
     * fails with it.
     */
    private static PreparedQuery<NewsFeedTopic> buildNewsFeedTopicsQuery(Content content) {
        try {
            NewsFeedTopicDao topicDao = (NewsFeedTopicDao) content.getDao(NewsFeedTopic.class);
            QueryBuilder<NewsFeedTopic, Long> queryBuilder = topicDao.queryBuilder();
            queryBuilder.orderBy("topic", true);
            return queryBuilder.prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
