/*
 * Shows one news item's web page in a WebView, with the item title in the toolbar and a
 * swipe-refresh spinner used only as a load indicator. refreshView asks the content edit layer to
 * load the NewsFeed row whose _id comes from the fragment URI. The row arrives as a
 * RestoreContentEvent, which sets the title and loads the URL once. A finished NewsFeedSyncEvent
 * reruns the query, and module actions, including the toolbar close, go to the ModuleCallback
 * taken from the parent fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.newsfeed;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.events.sync.NewsFeedSyncEvent;
import com.evvinex.caredroid.careapp.model.NewsFeed;
import com.evvinex.caredroid.careapp.model.dao.NewsFeedDao;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

@ModuleFragment (action = "viewer", name = "news_feed")
public class NewsFeedViewerFragment extends BaseFragment implements ModuleCallback {

   /***********************************************************************************************
    *
    * LOADER IDS
    *
    ***********************************************************************************************/

   public static final String TAG = NewsFeedViewerFragment.class.getSimpleName();

   // Built from this class's tag. onNewsFeedRestored accepts only events carrying this id, and
   // refreshView skips starting a load while one with this id is pending.
   private static final int NEWS_FEED_LOADER = Authorities.loaderId(TAG, "news_feed.loaderId");

   /***********************************************************************************************
    *
    * UI
    *
    ***********************************************************************************************/

   @BindView(R.id.module_news_feed_viewer_view)
   WebView mNewsFeedView;

   @BindView(R.id.module_news_feed_viewer_toolbar)
   Toolbar mToolbar;

   @BindView(R.id.module_news_feed_viewer_swipe_refresh)
   SwipeRefreshLayoutExt mSwipeRefreshLayout;

   /***********************************************************************************************
    *
    * CALLBACK
    *
    ***********************************************************************************************/

   ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

   /***********************************************************************************************
    *
    * INSTANCE
    *
    ***********************************************************************************************/

   private boolean mUrlLoaded;

   // Last row delivered by a successful restore event. It stays null if the query found nothing.
   private NewsFeed mNewsFeed;

   /***********************************************************************************************
    *
    * CONSTRUCTION
    *
    ***********************************************************************************************/

   public static NewsFeedViewerFragment newInstance(Uri moduleUri) {
      NewsFeedViewerFragment fragment = new NewsFeedViewerFragment();
      Bundle args = new Bundle();
      args.putParcelable(KEY_FRAGMENT_URI_ARG, moduleUri);
      fragment.setArguments(args);
      return fragment;
   }

   public void setCallback(@Nullable ModuleCallback callback) {
      mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The parent fragment must implement ModuleCallback or the cast throws. With no parent, null
      // is passed and the fallback is used.
      setCallback((ModuleCallback)getParentFragment());

      //TRACK: News Feed - View
      Analytics.getInstance().trackModuleEvent("Item viewed", "News item");
   }

   // Mirrors page load progress on the spinner: below 100 shows it and exactly 100 hides it. The
   // null check skips progress reported while the view field is unbound.
   private final WebChromeClient mNewsFeedChromeClient = new WebChromeClient() {

      @Override
      public void onProgressChanged(WebView view, int newProgress) {
         if (mSwipeRefreshLayout != null) {
            if (newProgress < 100) {
               mSwipeRefreshLayout.setRefreshing(true);
            } else if (newProgress == 100) {
               mSwipeRefreshLayout.setRefreshing(false);
            }
         }
      }

   };

   // While the view exists, each link is reloaded in this same WebView and reported as handled.
   // Without a view it returns false, and the WebView continues loading the URL itself.
   private final WebViewClient mNewsFeedClient = new WebViewClient() {

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
         boolean handled = false;
         if (ensureView()) {
            mNewsFeedView.loadUrl(url);
            handled = true;
         }
         return handled;
      }

   };

   @Override
   @Nullable
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View fragmentView = super.onCreateView(inflater, container, savedInstanceState);

      mSwipeRefreshLayout.setLocked(true);
      mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The toolbar's navigation button asks the host for the cancelled edit-close action
            // rather than popping the fragment itself.
            mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forEveryone().build());
         }
      });

      mSwipeRefreshLayout.setLocked(true);
      // Starts the spinner in the current global sync state, since a sync may already be running
      // when the view is created.
      mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());

      WebSettings settings = mNewsFeedView.getSettings();
      // Zoom works by gesture only, with no on-screen controls, and pages are always fetched from
      // the network rather than from any cache.
      settings.setSupportZoom(true);
      settings.setLoadWithOverviewMode(true);

      settings.setBuiltInZoomControls(false);
      settings.setDisplayZoomControls(false);
      settings.setUseWideViewPort(false);
      settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
      settings.setAppCacheEnabled(false);
      settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

      mNewsFeedView.setWebViewClient(mNewsFeedClient);
      mNewsFeedView.setWebChromeClient(mNewsFeedChromeClient);

      // Runs once the bound views exist, so the restore event can update the toolbar and WebView.
      refreshView();

      return fragmentView;
   }

   @Override
   protected int getLayoutId() {
      return R.layout.fragment_module_news_feed_viewer;
   }

   @Subscribe
   public void onNewsFeedRestored(RestoreContentEvent event) {
      // Ignores events for other loader ids, failed results and events that arrive while no view
      // is bound.
      if (event.getLoaderId() == NEWS_FEED_LOADER) {
         if (event.isSuccess() && ensureView()) {
            Object object = event.getContent();
            mNewsFeed = (NewsFeed)object;
            // mUrlLoaded limits title and URL loading to once per fragment instance. Later
            // restores, such as the one after a sync finishes, only replace mNewsFeed.
            if (mNewsFeed != null && !mUrlLoaded) {
               mToolbar.setTitle(mNewsFeed.mTitle);
               mNewsFeedView.loadUrl(mNewsFeed.mUrl);
               mUrlLoaded = true;
            }
         }
      }
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
   }

   /***********************************************************************************************
    *
    * SYNC
    *
    ***********************************************************************************************/

   @Subscribe
   public void onSyncNewsFeedChanged(NewsFeedSyncEvent event) {
      if (event != null) {
         final int progress = event.getProgress();
         switch (progress) {
            // Only progress 100 reruns the query. refreshView itself skips if a load for this id
            // is still pending.
            case 100:
               refreshView();
         }
      }
   }

   @Override
   public void onModuleActionAsked(Uri uri) {
      // Passes module actions from nested fragments up to the parent callback unchanged.
      mCallback.onModuleActionAsked(uri);
   }

   /***********************************************************************************************
    *
    * REFRESH SUPPORT
    *
    ***********************************************************************************************/

   private void refreshView() {
      // Skips when a load with this id is already pending, so repeated sync events do not queue
      // duplicate queries.
      if (!content().getEdit().hasLoadTask(NEWS_FEED_LOADER)) {
         try {
            NewsFeedDao newsFeedDao = (NewsFeedDao)content().getDao(NewsFeed.class);
            QueryBuilder<NewsFeed, Long> newsFeedBuilder = newsFeedDao.queryBuilder();
            // Selects the single row whose _id equals the entity id taken from this fragment's
            // URI.
            newsFeedBuilder.where().eq("_id", ModuleUri.getEntityId(getUri()));
            content().getEdit().load(NEWS_FEED_LOADER, NewsFeed.class, newsFeedBuilder, null);
         }
         catch (Exception exception) {
            // Any failure while building or starting the query is reported and swallowed. The view
            // then stays empty instead of crashing.
            CareDroidBugReport.reportWithException(TAG, "Failed to start the query to restore news feed info", exception);
         }

      }
   }
}
