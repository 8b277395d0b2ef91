/*
 * Builds the tracking screen's cards when run on the main thread. It shows or removes the
 * empty-state card and works out which trackers to show and in what order. It then adds one child
 * fragment for each of those trackers. Finally it asks the module callback to open the first one.
 * It reads the fragment's condition, settings, container and dimensions, so those must be set
 * before it runs.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.FrameLayout;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.container.BaseFragmentContainer;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.utils.ListProcessor;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

class TrackingFragmentAttachCardsRunnable implements Runnable {
  final TrackingFragment fragment;

  TrackingFragmentAttachCardsRunnable(TrackingFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    final long personId = ModuleUri.getPersonId(fragment.getUri());
    final int duration = ViewUtils.getLongAnimTime(fragment.getActivity());
    // The condition's tracker types, collected into a list. Types are removed from it as the saved
    // ordering places them.
    final List<String> remainingTrackerTypes = ListProcessor.fromCollection(fragment.mCondition.getTrackers())
        .map2(new ListProcessor.ListMapper<Tracker, String>() {
          @Override
          public String map(@NonNull Tracker item) {
            return item.getType();
          }
        })
        .toList();

    // Show or remove the empty state card
    if (fragment.mSettings.shouldShowEmptyState()) {
      CardsWrapper.Builder builder = CardsWrapper.Builder.createWithAnimation(TrackingFragment.CARD_EMPTY_STATE_ID, duration)
          .inHeader()
          .atPosition(TrackingFragment.CARD_EMPTY_STATE_POSITION)
          .withFrontCard(TrackingCardEmptyState.newInstance(fragment.getUri()));
      fragment.getCardsWrapper().add(builder);
      fragment.getCardsWrapper().attachToView(TrackingFragment.CARD_EMPTY_STATE_ID);
    } else {
      fragment.getCardsWrapper().detachFromView(TrackingFragment.CARD_EMPTY_STATE_ID);
    }

    fragment.attachPharmacyCard();

    //
    // Load trackers for the current condition of the user
    //
    final TrackingLocalSettings.TrackerOrdering trackerOrdering = fragment.mSettings.getOrdering(personId);
    final List<Pair<Tracker, Integer>> trackersToAdd = new ArrayList<>();
    int trackerPosition = 0;
    String trackerType;
    // Walks the saved ordering until get returns null. Each type that belongs to the condition is
    // taken at its slot, and hidden types still use up a slot. For example, an ordering of
    // [weight, bp] with condition trackers [bp, glucose] puts bp at position 1 and leaves glucose
    // for the next loop.
    while ((trackerType = trackerOrdering.get(trackerPosition)) != null) {
      if (remainingTrackerTypes.contains(trackerType)) {
        remainingTrackerTypes.remove(trackerType);
        if (!fragment.mSettings.isHidden(trackerType, personId)) {
          final Tracker tracker = TrackingRegistry.getInstance().getTracker(trackerType);
          trackersToAdd.add(Pair.create(tracker, trackerPosition));
        }
      }
      trackerPosition++;
    }
    // Types missing from the ordering are appended after it. In the example above, glucose gets
    // position 2.
    for (String t : remainingTrackerTypes) {
      if (!fragment.mSettings.isHidden(t, personId)) {
        final Tracker tracker = TrackingRegistry.getInstance().getTracker(t);
        trackersToAdd.add(Pair.create(tracker, trackerPosition++));
      }
    }

    //
    // Attach new fragments for each of the given tracker
    //
    for (Pair<Tracker, Integer> t : trackersToAdd) {
      try {
        // Each tracker card is wrapped in a FrameLayout with horizontal card padding.
        final BaseFragmentContainer.CreateContainerCallback callback = new BaseFragmentContainer.CreateContainerCallback() {
          @Override
          public View create(final Context context) {
            final FrameLayout frameLayout = new FrameLayout(fragment.getActivity());
            frameLayout.setPadding(fragment.mCardPadding, 0, fragment.mCardPadding, 0);
            return frameLayout;
          }
        };
        // The view class is loaded by name. If the lookup or the add fails, the error is reported
        // and that tracker is skipped, while the others are still added.
        final Class<?> moduleViewClass = Class.forName(t.first.getViewClassName());
        fragment.mContainer.addModuleFragment(t.second, moduleViewClass, fragment.getUri(), callback);
      } catch (final Exception e) {
        CareDroidBugReport.reportWithException(TrackingFragment.TAG, "Failed to add tracker view card", e);
      }
    }

    // If there is at least one tracker, we load the data of the first one
    if (!trackersToAdd.isEmpty()) {
      final Pair<Tracker, Integer> t = trackersToAdd.get(0);
      fragment.mCallback.onModuleActionAsked(ModuleUtils.viewerUriForId(fragment.getUri(), t.first.getType()));
    }
  }
}
