/*
 * Shows one person's uploads as a list fed by a loader whose setup, id and arguments this fragment
 * supplies to its base collection fragment. When a load finishes with no rows, empty-state cards
 * are shown; otherwise they are hidden and the first row is sent to the module callback as a
 * viewer URI. Tapping a row downloads that upload, showing the row's progress bar, and
 * long-pressing starts an action mode. Sync bus events drive the swipe-refresh indicator and feed
 * collection progress back to the base class. Module actions go to the parent fragment through a
 * callback that falls back to a no-op instance.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.manager.DownloadManager;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.events.sync.UploadsSyncEvent;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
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
import com.evvinex.caredroid.careapp.utils.ModuleUtils;
import android.support.v4.widget.SwipeRefreshLayout;
import com.squareup.otto.Subscribe;

/**
 * Uploads module fragment
 */
@ModuleFragment(
		action = "view",
		name = "files"
)
public class UploadsFragment extends BaseProgressCollectionFragment implements
	   View.OnClickListener,
	   AdapterView.OnItemClickListener,
	   AdapterView.OnItemLongClickListener,
	   ModuleCallback,
	   SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Both the bundle key and the loader id below are built from this tag, so renaming the class
	 * changes both.
	 */
	public static final String TAG = UploadsFragment.class.getSimpleName();

	/**
	 * Bundle key for the person local id
	 */
	private static final String KEY_PERSON_LOCAL_ID = Authorities.buildKey(TAG, "personLocalId");

	/**
	 * Loader id for uploads list
	 */
	private static final int UPLOAD_LIST_LOADER_ID = Authorities.loaderId(TAG, "notesListLoader");

	/**
	 * The callback set from the parent fragment
	 */
	private ModuleCallback mCallback;

	private ListView mUploadsList;

	private SwipeRefreshLayoutExt mSwipeRefreshLayout;

	private UploadsAdapter mUploadsAdapter;

	private QuickReturnLayout mQuickReturnLayout;

	/**
	 * The download manager used for downloading upload files
	 */
	private DownloadManager mDownloadManager;

	/**
	 * The scrollable container
	 */
	private final ListViewScrollableContainer mListViewScrollableContainer;

	/**
	 * Create a new uploads module fragment
	 */
	public UploadsFragment() {
		// Starting with the fallback callback keeps mCallback non-null even before onCreate looks
		// up the parent fragment.
		mCallback = ModuleCallback.Fallback.INSTANCE;
		// Created once and kept for the fragment's lifetime; it only gets its list view later, in
		// onCreateView.
		mListViewScrollableContainer = new ListViewScrollableContainer();
	}

	/**
	 * Create a new instance for uploads module
	 *
	 * @param uri
	 *         The uri supporting this fragment
	 *
	 * @return the fragment
	 */
	public static UploadsFragment newInstance(final Uri uri) {
		// The URI is the only argument; getUri reads it back from the arguments, so a fragment
		// built without this factory has no arguments and getUri fails.
		final UploadsFragment fragment = new UploadsFragment();
		final Bundle bundle = new Bundle();
		bundle.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Set the callback that will receive the module actions asked by this fragment
	 *
	 * @param callback
	 *         the callback
	 */
	public void setCallback(final ModuleCallback callback) {
		// A null callback is replaced by the fallback, so callers never need to check mCallback.
		mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// The empty-state card builders depend on getUri, so the arguments must already be set
		// when the fragment is attached.
		for (final CardsWrapper.Builder builder : UploadEmptyStateCardsProvider.getEmptyStateCards(getUri())) {
			getCardsWrapper().add(builder);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null parent fragment gives the fallback, but a parent that is not a ModuleCallback
		// throws ClassCastException. This runs before the adapter is built, so the adapter gets
		// the parent's callback.
		setCallback((ModuleCallback) getParentFragment());

		Analytics.getInstance().trackModuleViewed("Upload", ModuleUri.isEveryone(getUri()));

		// Instantiate the adapter
		mUploadsAdapter = new UploadsAdapter(getContext(), mCallback);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
							 final ViewGroup container,
							 final Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);

		mQuickReturnLayout = (QuickReturnLayout) view.findViewById(R.id.module_upload_quick_return);
		mQuickReturnLayout.attachQuickReturnToBottom(R.layout.upload_sticky_view);

		final QuickReturnAddButton uploadActionAdd =
			 (QuickReturnAddButton) mQuickReturnLayout.findQuickReturnBottomView(R.id.upload_sticky_view_action_add);
		uploadActionAdd.setOnClickListener(this);

		mSwipeRefreshLayout = (SwipeRefreshLayoutExt) view.findViewById(R.id.module_upload_swipe_refresh);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		// Sync events sent before the view existed were missed, so the indicator starts from the
		// service's current state.
		mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());

		mUploadsList = (ListView) view.findViewById(R.id.module_upload_list);
		mUploadsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mUploadsList.setItemsCanFocus(true);
		mUploadsList.setOnItemClickListener(this);
		mUploadsList.setOnItemLongClickListener(this);
		mUploadsList.setOnScrollListener(mQuickReturnLayout);
		// The cards are attached before the footer is added, and the footer is not selectable, so
		// taps on it give no item click.
		getCardsWrapper().attach(mUploadsList);
		mUploadsList.addFooterView(createBottomPaddingView(), null, false);

		mListViewScrollableContainer.setScrollableView(mUploadsList);
		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		// The person id is handed to the base class before the super call, so it is in place while
		// the base class runs its own onActivityCreated.
		final long personLocalId = ModuleUri.getPersonId(getUri());
		setWaitForLoadCollectionForPersonId(personLocalId);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onLoadFinished(final Loader loader, final LoaderResult result) {
		super.onLoadFinished(loader, result);
		// mCollectionCount comes from the base class after super.onLoadFinished has processed the
		// result.
		if (mCollectionCount == 0) {
			for (final Integer cardId : UploadEmptyStateCardsProvider.getEmptyStateCardIds()) {
				getCardsWrapper().attachToView(cardId);
			}
		} else {
			for (final Integer cardId : UploadEmptyStateCardsProvider.getEmptyStateCardIds()) {
				getCardsWrapper().detachFromView(cardId);
			}

			// Every load that returns rows opens the first row: if row 0 has local id 42 in column
			// 0, the viewer URI for id 42 is sent to the callback.
			final Cursor cursor = (Cursor) mUploadsAdapter.getItem(0);
			final long currentPinnedId = cursor.getLong(0);
			final Uri uri = ModuleUtils.viewerUriForLocalId(getUri(), currentPinnedId);
			mCallback.onModuleActionAsked(uri);
		}
	}

	@Override
	public void onClick(final View view) {
		// Only the sticky add button is handled; it asks the callback for an add action on "files"
		// for the same person.
		switch (view.getId()) {
			case R.id.upload_sticky_view_action_add:
				mCallback.onModuleActionAsked(ModuleUri.performActionAdd()
												 .forPerson(getUri())
												 .on("files")
												 .build());
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(@SuppressWarnings("rawtypes") final AdapterView parent,
							final View view,
							final int position,
							final long id) {
		// ListView positions include header views, such as the attached cards, while adapter
		// positions do not. With one header, tapping position 1 reads adapter row 0.
		final Cursor cursor = (Cursor) mUploadsAdapter.getItem(position - mUploadsList.getHeaderViewsCount());
		if (cursor != null) {
			final Upload upload = UploadsAdapter.UploadQuery.restore(cursor);
			// Any running download is cancelled on every tap, even when the tapped upload turns
			// out to be locked.
			if (mDownloadManager != null) {
				mDownloadManager.cancel();
			}
			// Locked uploads only show an info toast and are never downloaded.
			if (upload.isLocked()) {
				CareDroidToast.makeText(getBaseActivity(), R.string.module_upload_locked_unsupported, CareDroidToast.Style.INFO)
							  .show();
			} else {
				// The bar belongs to the tapped row's view; the download manager hides it again
				// when the download finishes or is cancelled.
				final ProgressBar bar = (ProgressBar) view.findViewById(R.id.list_item_upload_progress_indicator);
				if (bar != null) {
					bar.setVisibility(View.VISIBLE);
				}
				mDownloadManager = new DownloadManager(getBaseActivity()) {
					private ProgressBar progressBar = bar;

					@Override
					protected final void onDownloadFinished() {
						super.onDownloadFinished();
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
						}
					}

					@Override
					protected final void onCancelled() {
						super.onCancelled();
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
						}
					}
				};
				mDownloadManager.download(upload, true);
			}
		}
	}

	@Override
	public boolean onItemLongClick(@SuppressWarnings("rawtypes") final AdapterView parent,
								   final View view,
								   final int position,
								   final long id) {
		final Cursor cursor = (Cursor) mUploadsAdapter.getItem(position - mUploadsList.getHeaderViewsCount());
		if (cursor != null) {
			// Column 0 supplies the id for the result URI. The action mode gets this fragment as
			// its callback, so its actions reach the parent through onModuleActionAsked.
			final Uri uri = ModuleUri.performResult().forPerson(getUri()).on("files").withId(cursor.getLong(0)).build();
			startActionMode(new UploadActionMode(getActivity(), uri, this));
		}
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	@Override
	public void onDestroyView() {
		// The active download is cancelled and dropped here, so its callbacks do not touch row
		// views after the fragment's views are destroyed.
		if (mDownloadManager != null) {
			mDownloadManager.cancel();
			mDownloadManager = null;
		}
		super.onDestroyView();
	}

	/**
	 * Pull to refresh syncs only content type 6, the same value getContentType returns, for the
	 * person in the URI.
	 */
	@Override
	public void onRefresh() {
		// Sync the uploads content type
		UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()), new Integer[]{Integer.valueOf(6)});
	}

	@Override
	@Subscribe
	public void onSyncChanged(final SyncEvent event) {
		// Refreshing is cleared for every other event; a non-failed event with the entity still
		// present starts it at progress 0, is ignored mid-way and clears it only at 100.
		if (!event.isFailed() && !event.isEntityGone()) {
			if (event.getProgress() == 0) {
				mSwipeRefreshLayout.setRefreshing(true);
				return;
			}
			if (event.getProgress() != 100) {
				return;
			}
		}
		mSwipeRefreshLayout.setRefreshing(false);
	}

	@Subscribe
	public void onSyncUploadsChanged(final UploadsSyncEvent event) {
		new StringBuilder("onSyncUploadsChanged(): event: ").append(event);
		// Upload sync progress is passed to the base class along with the event's local id and
		// result.
		onSyncCollectionChange(event.getLocalId(), event.getResult(), event.getProgress());
	}

	@Override
	protected AdapterExt getAdapter() {
		return mUploadsAdapter;
	}

	@Override
	protected Loader getLoader(final int id, final Bundle loaderArgs) {
		// The person id comes from the bundle built in getLoaderArgs, under the same key.
		return UploadsAdapter.createPersonUploadsLoader(getBaseActivity(), loaderArgs.getLong(KEY_PERSON_LOCAL_ID));
	}

	@Override
	protected int getLoaderId() {
		return UPLOAD_LIST_LOADER_ID;
	}

	@Override
	protected int getContentType() {
		// Must stay equal to the content type synced in onRefresh.
		return 6;
	}

	@Override
	protected Bundle getLoaderArgs() {
		final Bundle bundle = new Bundle();
		bundle.putLong(KEY_PERSON_LOCAL_ID, ModuleUri.getPersonId(getUri()));
		return bundle;
	}

	@Override
	public BaseScrollableContainer getScrollableContainer() {
		return mListViewScrollableContainer;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_module_upload;
	}

	@Override
	public Uri getUri() {
		return getArguments().getParcelable(KEY_FRAGMENT_URI_ARG);
	}

	@Override
	public void onModuleActionAsked(final Uri uri) {
		// Forwards the request unchanged, so the action mode started on long press reaches the
		// parent fragment's callback.
		mCallback.onModuleActionAsked(uri);
	}

}
