/*
 * Shows the tracking module for one person as a scrolling column of cards. An optional empty-state
 * card appears first, followed by one child fragment for each visible tracker. On attach it takes
 * its module callback from the parent fragment, loads the module's local settings and picks a
 * condition. After the view is created, card attachment is posted to the main thread. The attach
 * is repeated when the tracker order changes in settings. Pull-to-refresh starts a sync, and sync
 * progress events drive the spinner. When a sync finishes, every tracker fragment restarts its
 * loaders.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import butterknife.BindDimen;
import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.events.sync.SampleSyncEvent;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.container.BaseFragmentContainer;
import com.evvinex.caredroid.careapp.ui.common.fragments.container.FragmentContainerFactory;
import com.evvinex.caredroid.careapp.ui.common.fragments.container.impl.VerticalLinearLayoutFragmentContainer;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewFragment;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import android.support.v4.widget.SwipeRefreshLayout;
import com.squareup.otto.Subscribe;

import java.util.Iterator;

@ModuleFragment(name = "tracking", action = "view")
public class TrackingFragment extends BaseFragment implements View.OnClickListener,
        ModuleCallback, ModuleLocalSettings.Callback, SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = TrackingFragment.class.getSimpleName();

    /**
     * Ids are taken from a shared counter when the class loads, so they stay distinct from other
     * card ids drawn from it.
     */
    public static final long CARD_PHARMACY_ID = Authorities.nextId();
    public static final long CARD_EMPTY_STATE_ID = Authorities.nextId();

    /**
     * Slot indexes inside the cards header.
     */
    public static final int CARD_PHARMACY_POSITION = 0;
    public static final int CARD_EMPTY_STATE_POSITION = 1;

    @BindView(R.id.module_tracking_anchor_parent) ViewGroup mAnchorParent;
    @BindView(R.id.module_tracking_card_anchor) FrameLayout mCardAnchor;
    @BindView(R.id.module_tracking_quick_return) QuickReturnLayout mQuickReturnLayout;
    @BindView(R.id.module_tracking_swipe_refresh) SwipeRefreshLayoutExt mSwipeLayout;
    @BindView(R.id.module_tracking_scroll) ScrollView mScrollView;
    @BindDimen(R.dimen.card_border_padding) int mCardPadding;
    @BindDimen(R.dimen.quick_return_bottom_view_height) int mPaddingHeight;

    BaseFragmentContainer mContainer;
    /**
     * The fallback lets mCallback be called without null checks, even before attach.
     */
    ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    Condition mCondition;
    TrackingLocalSettings mSettings;

    /**
     * Handler on the main looper, used to post card attachment after the view is in place.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The uri is passed as a fragment argument, which is what getUri reads back.
     */
    @NonNull
    public static TrackingFragment newInstance(@NonNull Uri uri) {
        TrackingFragment fragment = new TrackingFragment();
        Bundle args = new Bundle();
        args.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // A parent that is not a ModuleCallback makes this cast fail. A null parent falls back to
        // the no-op callback.
        setCallback((ModuleCallback) getParentFragment());
        mSettings = (TrackingLocalSettings) ModulesProvider.getInstance().get("tracking").getModuleSettings();
        mSettings.incrementSessionCount();
        // The registration is paired with unregisterCallback in onDetach, so settings changes stop
        // arriving once the fragment is detached.
        mSettings.registerCallback(this);
        // The condition is set only once, so it is kept across detach and reattach.
        if (mCondition == null) {
            mCondition = TrackingRegistry.getInstance().getDefaultCondition();
        }
    }

    @Override
    public void onDetach() {
        if (mSettings != null) {
            mSettings.unregisterCallback(this);
        }
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.getInstance().trackModuleViewed("Tracking", ModuleUri.isEveryone(getUri()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The cards wrapper must be attached to its anchor before attachCards adds cards to it.
        getCardsWrapper().attach(mCardAnchor);
        mQuickReturnLayout.attachQuickReturnToBottom(R.layout.tracking_sticky_view);
        mQuickReturnLayout.findQuickReturnBottomView(R.id.module_tracking_fab).setOnClickListener(this);
        mSwipeLayout.setOnRefreshListener(this);
        // If a sync is already running when the view is built, the spinner starts in the
        // refreshing state.
        mSwipeLayout.setRefreshing(SyncService.isSyncing());
        mContainer = FragmentContainerFactory.create(getChildFragmentManager(), VerticalLinearLayoutFragmentContainer.class, R.id.module_tracking_anchor, getUri());
        // The padding view is twice the quick-return bar height. For example, a height of 48 px
        // gives 96 px. This lets the last card scroll clear of the bar.
        mAnchorParent.addView(createBottomPaddingView(mPaddingHeight << 1));
        mSwipeLayout.setSwipeableChildren(R.id.module_tracking_scroll);
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_tracking;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // super is not called here. Cards are attached in a posted runnable rather than inline.
        attachCards();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If settings no longer ask for the empty state while its card is still showing, that card
        // is removed.
        if (!mSettings.shouldShowEmptyState() && getCardsWrapper().isAttachedToView(CARD_EMPTY_STATE_ID)) {
            getCardsWrapper().detachFromView(CARD_EMPTY_STATE_ID);
            attachPharmacyCard();
        }
    }

    @Override
    public void onDestroyView() {
        if (mContainer != null) {
            // apply appears to commit the queued removals before the view is torn down.
            mContainer.removeAllFragments();
            mContainer.apply();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        switch (id) {
            case R.id.module_tracking_fab:
                // Start editing the trackers
                Uri uri = ModuleUri.performActionEdit().forPerson(getUri()).on("tracking_setup").build();
                mCallback.onModuleActionAsked(uri);
                break;
        }
    }

    /**
     * Does nothing when there is no container yet or it has no iterator. Fragments in the
     * container that are not tracker views are skipped.
     */
    private void reloadCardsData() {
        if (mContainer == null) {
            return;
        }
        final Iterator<BaseFragmentContainer.ContainerEntry> containerFragments = mContainer.getContainerIterator();
        if (containerFragments == null) {
            return;
        }
        while (containerFragments.hasNext()) {
            final BaseFragmentContainer.ContainerEntry entry = containerFragments.next();
            if (entry.getFragment() instanceof BaseTrackerViewFragment) {
                final BaseTrackerViewFragment trackerFragment = (BaseTrackerViewFragment) entry.getFragment();
                trackerFragment.restartLoaders();
            }
        }
    }

    private void attachCards() {
        // Posting defers the work to a later turn of the main loop instead of running it during
        // view creation.
        mHandler.post(new TrackingFragmentAttachCardsRunnable(this));
    }

    private void reattachCards() {
        // Removes every card and flushes pending transactions first, so the runnable starts from
        // an empty wrapper.
        getCardsWrapper().detachAllFromView();
        getCardsWrapper().executePendingTransactions();
        attachCards();
    }

    @Override
    public void onRefresh() {
        // Requests a sync for the person whose id is in this fragment's uri.
        UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()), new Integer[]{44, 42});
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onSyncSamplesChanged(final SampleSyncEvent event) {
        // Events that arrive while there is no view are ignored.
        if (ensureView()) {
            final int progress = event.getProgress();
            // Only a progress value of exactly 100 counts as finished. It stops the spinner and
            // reloads the tracker data; any other value keeps the spinner on.
            if (progress == 100) {
                mSwipeLayout.setRefreshing(false);
                reloadCardsData();
            } else {
                mSwipeLayout.setRefreshing(true);
            }
        }
    }

    @Override
    public void onModuleLocalSettingsChanged(final String key) {
        // A change to a key containing the tracker-order key rebuilds everything. The child
        // fragments are removed and flushed, the container's views are cleared, and then the cards
        // are attached again.
        if (!TextUtils.isEmpty(key) && key.contains(TrackingLocalSettings.KEY_ORDER_OF_TRACKERS)) {
            mContainer.removeAllFragments();
            mContainer.getChildFragmentManager().executePendingTransactions();
            mContainer.getContainerViewRoot().removeAllViews();
            reattachCards();
        }
    }

    @Override
    public void onModuleActionAsked(@NonNull Uri uri) {
        // Actions asked for by child modules are passed up to the parent callback.
        mCallback.onModuleActionAsked(uri);
    }

    final void attachPharmacyCard() {
        final int duration = ViewUtils.getLongAnimTime(getActivity());
    }

    //
    // Private
    //

    private void setCallback(final ModuleCallback callback) {
        // A null callback is replaced by the shared no-op fallback.
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }
}
