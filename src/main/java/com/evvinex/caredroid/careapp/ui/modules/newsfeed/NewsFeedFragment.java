/*
 * Shows a list of news feed items read from the local database, highest sort_id first, with
 * swipe-to-refresh sync, an add button in a bottom quick-return bar and an empty-state footer
 * card. onCreate builds one prepared query that both the cursor loader in getLoader and the
 * adapter in getAdapter reuse. When a load finishes with no rows, the empty-state card is shown
 * and a sync is started, but only the first time. A finished NewsFeedSyncEvent without error
 * restarts the loader so the synced rows appear. Taps, read-more and add go to the ModuleCallback
 * taken from the parent fragment, and share goes out as a chooser intent.
 */
package com.evvinex.caredroid.careapp.ui.modules.newsfeed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.sync.NewsFeedSyncEvent;
import com.evvinex.caredroid.careapp.model.NewsFeed;
import com.evvinex.caredroid.careapp.model.dao.NewsFeedDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.cards.NewsFeedCardEmptyState;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnAddButton;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import android.support.v4.widget.SwipeRefreshLayout;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;

import org.json.JSONObject;

@ModuleFragment (action = "view", name = "news_feed")
public class NewsFeedFragment extends BaseProgressCollectionFragment
      implements NewsFeedAdapter.NewsItemCallback, SwipeRefreshLayout.OnRefreshListener {

   /***********************************************************************************************
    *
    * LOADER IDS
    *
    ***********************************************************************************************/

   public static final String TAG = NewsFeedFragment.class.getSimpleName();

   // Built from this class's tag and a key. getLoader builds a loader only for this id, and
   // getLoaderId reports the same id to the base class.
   private static final int NEWS_FEED_LOADER = Authorities.loaderId(TAG, "news_feed.loaderId");

   /***********************************************************************************************
    *
    * CARDS
    *
    ***********************************************************************************************/

   public static final long CARD_EMPTY_STATE_ID = Authorities.nextId();

   // Position of the empty-state card within the footer. onLoadFinished attaches and detaches the
   // card by its id, not by this position.
   public static final int CARD_EMPTY_STATE_POSITION = 0;

   /***********************************************************************************************
    *
    * UI
    *
    ***********************************************************************************************/

   @BindView(R.id.module_news_feed_quick_return)
   QuickReturnLayout mQuickReturnLayout;

   @BindView(R.id.module_news_feed_swipe_refresh)
   SwipeRefreshLayoutExt mSwipeRefreshLayout;

   @BindView(R.id.module_news_feed_list)
   ListView mNewsFeedList;

   // Created with the fragment, so getScrollableContainer never returns null. The list is only set
   // on it in onCreateView.
   private final ListViewScrollableContainer mListViewScrollableContainer = new ListViewScrollableContainer();

   // Built once in onCreate and shared by getLoader and getAdapter. Both read it as is, so they
   // depend on onCreate having run first.
   private PreparedQuery<NewsFeed> mNewsFeedQuery;

   // Cleared after the first empty load, so an empty result starts an automatic sync only once per
   // fragment instance. Later empty loads only show the empty-state card.
   @SuppressWarnings("FieldCanBeLocal")
   private boolean mFirstLoad = true;

   /***********************************************************************************************
    *
    * CALLBACK
    *
    ***********************************************************************************************/

   ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

   /***********************************************************************************************
    *
    * CONSTRUCTION
    *
    ***********************************************************************************************/

   public static NewsFeedFragment newInstance(Uri moduleUri) {
      NewsFeedFragment fragment = new NewsFeedFragment();
      Bundle args = new Bundle();
      // Passing the module URI through the arguments bundle keeps it when the system re-creates
      // the fragment.
      args.putParcelable(KEY_FRAGMENT_URI_ARG, moduleUri);
      fragment.setArguments(args);
      return fragment;
   }

   // Selects every NewsFeed row with no filter, ordered by the sort_id column descending because
   // the orderBy flag is false.
   private static PreparedQuery<NewsFeed> buildNewsFeedQuery(@NonNull Content content) {
      final PreparedQuery<NewsFeed> newsFeedPreparedQuery;
      try {
         NewsFeedDao newsFeedDao = (NewsFeedDao)content.getDao(NewsFeed.class);

         QueryBuilder<NewsFeed, Long> newsFeedLongQueryBuilder = newsFeedDao.queryBuilder();
         newsFeedLongQueryBuilder.orderBy("sort_id", false);

         newsFeedPreparedQuery = newsFeedLongQueryBuilder.prepare();
      }
      catch (SQLException e) {
         // A prepare failure is rethrown unchecked, so onCreate fails loudly instead of storing a
         // null query.
         throw new RuntimeException(e);
      }
      return newsFeedPreparedQuery;
   }

   public void setCallback(@Nullable ModuleCallback callback) {
      // Null falls back to the shared Fallback instance, so mCallback is never null and callers
      // invoke it without checks.
      mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);

      // Registers the empty-state card in the footer once, at attach time. After that,
      // onLoadFinished only toggles whether the card is attached to the view.
      getCardsWrapper().add(CardsWrapper.Builder.create(CARD_EMPTY_STATE_ID)
            .inFooter()
            .atPosition(CARD_EMPTY_STATE_POSITION)
            .withFrontCard(NewsFeedCardEmptyState.newInstance(getUri())));
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      mNewsFeedQuery = buildNewsFeedQuery(content());
      // The cast requires the parent fragment to implement ModuleCallback, and any other parent
      // throws ClassCastException. With no parent, null passes through and setCallback substitutes
      // the fallback.
      setCallback((ModuleCallback)getParentFragment());
   }

   @Override
   @Nullable
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View fragmentView = super.onCreateView(inflater, container, savedInstanceState);

      // The bottom sticky view must be attached before the add button can be looked up inside it
      // below.
      mQuickReturnLayout.attachQuickReturnToBottom(com.evvinex.caredroid.careapp.R.layout.newsfeed_sticky_view);

      mSwipeRefreshLayout.setOnRefreshListener(this);

      final QuickReturnAddButton addNewsFeedButton
            = (QuickReturnAddButton)mQuickReturnLayout.findQuickReturnBottomView(com.evvinex.caredroid.careapp.R.id.newsfeed_sticky_view_action_add);
      addNewsFeedButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Asks the host to run the add action for news_feed on this fragment's URI.
            mCallback.onModuleActionAsked(ModuleUri.performActionAdd()
                  .forPerson(getUri())
                  .on("news_feed")
                  .build());
         }
      });

      // Attaching the cards wrapper to the list lets the footer empty-state card appear within it.
      getCardsWrapper().attach(mNewsFeedList);

      // Lets the quick-return layout react to list scrolling. This replaces any scroll listener
      // set on the list earlier.
      mNewsFeedList.setOnScrollListener(mQuickReturnLayout);
      mListViewScrollableContainer.setScrollableView(mNewsFeedList);

      return fragmentView;
   }

   /***********************************************************************************************
    *
    * USER INTERACTION
    *
    ***********************************************************************************************/

   @OnItemClick (R.id.module_news_feed_list)
   void onNewsFeedClickAsked(AdapterView<?> parent, View view, int position, long id) {
      //TRACK: News Feed - Read
      Analytics.getInstance().incrementProperty("News items viewed", 1.0);
      // The clicked row's NewsFeed is read from the view tag list_item_value, so the adapter must
      // set that tag. A missing tag yields null, and openNewsItem then does nothing.
      openNewsItem((NewsFeed)view.getTag(R.id.list_item_value));
   }

   @Override
   public void onShareNewsAsked(NewsFeed newsFeed) {
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.module_news_feed_share_subject));
      // A null title becomes an empty string in the share body, while the URL is passed as it is.
      intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.module_news_feed_share_body,
                  newsFeed.mTitle != null ? newsFeed.mTitle : "",
                  newsFeed.mUrl));

      //TRACK: News Feed - Share
      trackShareNewsItem();

      // The chooser asks the user to pick the receiving app each time rather than using a default.
      startActivity(Intent.createChooser(intent, getString(R.string.module_news_feed_share_title)));
   }

   private void trackShareNewsItem() {
      JSONObject trackNewsfeedShare = new JSONObject();
      // The event carries a single Item property set before the Shared item event is sent.
      Analytics.put(trackNewsfeedShare, "Item", "Share news item");
      Analytics.getInstance().trackEvent("Shared item", trackNewsfeedShare);
   }

   @Override
   public void onReadMoreAsked(NewsFeed newsFeed) {
      openNewsItem(newsFeed);
   }

   private void openNewsItem(NewsFeed newsFeed) {
      if (newsFeed != null) {
         // Opens the viewer action for everyone on news_feed, carrying the item's local id.
         // NewsFeedViewerFragment reads an entity id back from its URI to query that row.
         mCallback.onModuleActionAsked(ModuleUri.performActionViewer()
               .forEveryone()
               .on("news_feed")
               .withId(newsFeed.getLocalId())
               .build());
      }
   }

   /***********************************************************************************************
    *
    * LIFECYCLE
    *
    ***********************************************************************************************/

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
   }

   @Override
   public void onLoadFinished(Loader loader, LoaderResult data) {
      super.onLoadFinished(loader, data);

      // Example: the first load returns 0 rows, so the card is attached, onRefresh starts a sync
      // and mFirstLoad becomes false. A later 0-row load only attaches the card, and any load with
      // rows detaches it.
      if (mCollectionCount == 0) {
         getCardsWrapper().attachToView(CARD_EMPTY_STATE_ID);

         if (mFirstLoad) {
            onRefresh();
            mFirstLoad = false;
         }
      }
      else {
         getCardsWrapper().detachFromView(CARD_EMPTY_STATE_ID);
      }
   }

   /***********************************************************************************************
    *
    * REFRESH SUPPORT
    *
    ***********************************************************************************************/

   @Override
   public void onRefresh() {
      // Starts a sync for person id -1 with the values 11 and 39. The refresh spinner is not set
      // here; onSyncCollectionChange drives it from sync progress.
      UiUtils.sync(getActivity(), -1L, new Integer[]{11, 39});
   }

   /***********************************************************************************************
    *
    * SYNC SUPPORT
    *
    ***********************************************************************************************/

   @Subscribe
   public void onSyncNewsFeedChanged(NewsFeedSyncEvent event) {
      final int progress = event.getProgress();
      // Only progress 100 with no error restarts the loader. Any other progress, or an error, is
      // ignored here.
      switch (progress) {
         case 100:
            if (CareDroidException.isNull(event.getResult())) {
               // Uses the same -1 person id that onRefresh passes to the sync.
               restartCollectionLoaderForPerson(-1L);
            }
      }
   }


   /***********************************************************************************************
    *
    * LOAD SUPPORT
    *
    ***********************************************************************************************/

   @Override
   public BaseScrollableContainer getScrollableContainer() {
      return mListViewScrollableContainer;
   }

   @Override
   protected Loader getLoader(int id, Bundle args) {
      if (id == NEWS_FEED_LOADER) {
         // The shared prepared query from onCreate feeds the cursor loader. Any other id returns
         // null, so the base class gets no loader for it.
         return content().getDao(NewsFeed.class).getSessionCursorLoader(getBaseActivity(), mNewsFeedQuery, true);
      }
      else {
         return null;
      }
   }

   @Override
   protected void onSyncCollectionChange(long personId, CareDroidException exception, int progress) {
      // With a view and no error, progress 0 turns the spinner on and returns. Progress 100 falls
      // through and turns it off, and any other value, such as 50, returns and leaves it
      // unchanged. An error or a missing view also reaches the line that turns it off.
      if (ensureView() && CareDroidException.isNull(exception)) {
         if (progress == 0) {
            mSwipeRefreshLayout.setRefreshing(true);
            return;
         }
         else if (progress != 100) {
            return;
         }
      }
      mSwipeRefreshLayout.setRefreshing(false);
   }

   @Override
   protected int getContentType() {
      // Same value as the second entry passed to UiUtils.sync in onRefresh.
      return 39;
   }

   @Override
   protected int getLoaderId() {
      return NEWS_FEED_LOADER;
   }

   @Override
   protected AdapterExt getAdapter() {
      // Returns a new adapter on each call, sharing the loader's prepared query and using this
      // fragment for the share and read-more callbacks.
      return new NewsFeedAdapter(getActivity(), mNewsFeedQuery, this);
   }

   @Override
   protected int getLayoutId() {
      return R.layout.fragment_module_news_feed_list;
   }

}
