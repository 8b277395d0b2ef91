package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

/**
 * Layout that hosts "quick return" views at the top and bottom of a scrolling list. The attached views slide out when the list is scrolled
 * down and slide back in when it is scrolled up or when all items fit on screen.
 * <p/>
 * Note: Hiding a view with force locks it, so scrolling will not show it again until it is shown with force or unlocked.
 * <p/>
 * Register this layout as the {@link AbsListView.OnScrollListener} of the list it should follow.
 */
public class QuickReturnLayout extends FrameLayout implements OnScrollListener {

	/**
	 * Interfaces
	 */
	/** Used to inform of events */
	public static interface QuickReturnTopViewListener {

		/** Hidden */
		void onHide(QuickReturnLayout hostView, View notifiedViewInScrollRange);

		/** Shown */
		void onShow(QuickReturnLayout hostView, View notifiedViewInScrollRange);

		/**
		 * Fallback class that does nothing.
		 */
		class Fallback implements QuickReturnTopViewListener {
			private static final QuickReturnTopViewListener INSTANCE = new Fallback();

			/** {@inheritDoc} */
			public void onShow(QuickReturnLayout hostView, View notifiedViewInScrollRange) {
			}

			/** {@inheritDoc} */
			public void onHide(QuickReturnLayout hostView, View notifiedViewInScrollRange) {
			}
		}
	}

	/**
	 * Bottom view
	 */

	public static interface QuickReturnBottomViewListener {

		/** Hidden */
		void onHide(View notifiedViewInScrollRange);

		/** Shown */
		void onShow(View notifiedViewInScrollRange);

		/**
		 * Fallback class that does nothing.
		 */
		class Fallback implements QuickReturnBottomViewListener {
			private static final QuickReturnBottomViewListener INSTANCE = new Fallback();

			/** {@inheritDoc} */
			public void onShow(View notifiedViewInScrollRange) {
			}

			/** {@inheritDoc} */
			public void onHide(View notifiedViewInScrollRange) {
			}
		}
	}

	/**
	 * Top view info
	 */
	static class QuickReturnTopViewInfo extends QuickReturnView.Info {

		/**
		 * Listener for events related to this view
		 */
		QuickReturnTopViewListener listener = QuickReturnTopViewListener.Fallback.INSTANCE;

	}

	/**
	 * Bottom view info
	 */
	static class QuickReturnBottomViewInfo extends QuickReturnView.Info {

		/**
		 * Listener for events related to this view
		 */
		QuickReturnBottomViewListener listener = QuickReturnBottomViewListener.Fallback.INSTANCE;

	}

	/**
	 * Member variables
	 */

	/**
	 * Scroll state being tracked
	 */
	private int mScrollState;

	/**
	 * Number of visible items at the last scroll callback
	 */
	private int mLastVisibleItemCount = Integer.MAX_VALUE;

	/**
	 * Last visible item that we can track to create when to show/hide other things
	 */
	private int mLastFirstVisibleItem;

	/**
	 * Container used for attaching top views. Allows for attaching multiple views such as preference widgets or checkboxes
	 */
	private LinearLayout mTopViewsContainer;

	/**
	 * Short biography of the view to contain all update information when dealing with top view quick returns
	 */
	QuickReturnTopViewInfo mQuickReturnTopViewInfo;

	/**
	 * Short biography of the view to contain all update information when dealing with bottom view quick returns
	 */
	QuickReturnBottomViewInfo mQuickReturnBottomViewInfo;

	public QuickReturnLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// MIN_VALUE marks that no scroll state has been reported yet; onScroll ignores every
		// callback until onScrollStateChanged replaces it, so early layout-time scroll callbacks
		// cannot hide or show anything.
		mScrollState = Integer.MIN_VALUE;
		// Starting at MAX_VALUE makes the first tracked callback read as an upward move, since any
		// real first visible position is smaller, so a view that is not showing gets shown on it.
		mLastFirstVisibleItem = Integer.MAX_VALUE;
		// MAX_VALUE here means the first tracked callback also looks like a drop in visible count,
		// which is another path to showing the views.
		mLastVisibleItemCount = Integer.MAX_VALUE;

		// The container for the attached views at the top
		mTopViewsContainer = new LinearLayout(getContext());
		mTopViewsContainer.setOrientation(LinearLayout.VERTICAL);

		// Setup information for the quick return layouts
		mQuickReturnTopViewInfo = new QuickReturnTopViewInfo();
		mQuickReturnTopViewInfo.mAnimationDuration = ViewUtils.getShortAnimTime(getContext());

		mQuickReturnBottomViewInfo = new QuickReturnBottomViewInfo();
		mQuickReturnBottomViewInfo.mAnimationDuration = ViewUtils.getShortAnimTime(getContext());
	}

	/** {@inheritDoc} */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The top container is added after inflation so it is the last child and draws above the
		// inflated list content.
		addView(mTopViewsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Setup the quick return action view to use for the top.
	 * 
	 * @param resId Id of a layout resource to inflate.
	 * 
	 * @return Quick return view attached
	 */
	public View attachQuickReturnToTop(final int resId) {
		return attachQuickReturnToTop(resId, true);
	}

	/**
	 * Setup the quick return action view to use for the top.
	 * 
	 * @param resId Id of a layout resource to inflate.
	 * @param forceShow Whether the view is considered showing when attached.
	 * 
	 * @return Quick return view attached
	 */
	public View attachQuickReturnToTop(final int resId, final boolean forceShow) {
		// Inflating with a null root discards any layout params from the resource; the container
		// supplies its own match-parent, wrap-content params.
		return attachQuickReturnToTop(CareDroidTheme.createThemedInflater(getContext()).inflate(resId, null), forceShow);
	}

	/**
	 * Setup the quick return action view to use for the top. Will be set to forceShow
	 * 
	 * @param view Quick return view to caputure and check for visibility
	 * 
	 * @return Quick return view attached
	 */
	public View attachQuickReturnToTop(final View view) {
		return attachQuickReturnToTop(view, true);
	}

	/**
	 * Detaches an item from the quick return layers
	 * 
	 * @param view Quick return view to track.
	 */
	public void detachQuickReturnFromTop(final View view) {
		// Remove it
		mTopViewsContainer.removeView(view);

		// Pick last one to be the main view
		final int childCount = mTopViewsContainer.getChildCount();
		if (childCount > 0) {
			// After a removal the most recently added remaining child becomes the tracked top
			// view. When the container becomes empty the info keeps pointing at the removed view,
			// so show and hide still act on it.
			mQuickReturnTopViewInfo.mView = mTopViewsContainer.getChildAt(childCount - 1);
		}
	}

	/**
	 * Setup the quick return action view to use for the top.
	 * 
	 * @param view Quick return view to caputure and check for visibility
	 * @param forceShow Whether the view is considered showing when attached.
	 * 
	 * @return Quick return view attached
	 */
	public View attachQuickReturnToTop(final View view, final boolean forceShow) {
		view.setClickable(true);
		if (mTopViewsContainer != null) {
			// Every attached top view stacks vertically in the container, but only the latest one
			// is tracked and animated.
			mTopViewsContainer.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		mQuickReturnTopViewInfo.mView = view;
		// This only records the state and runs no animation, so attaching with false leaves the
		// view where it is laid out while the layout treats it as hidden.
		mQuickReturnTopViewInfo.mIsShowing = forceShow;
		return mQuickReturnTopViewInfo.mView;
	}

	/**
	 * Setup the quick return action view to use for the bottom. Will be set to forceShow
	 * 
	 * @param resId Id of a layout resource to inflate.
	 * 
	 * @return Quick return view attached
	 */
	public View attachQuickReturnToBottom(final int resId) {
		return attachQuickReturnToBottom(resId, true);
	}

	/**
	 * Setup the quick return action view to use for the bottom.
	 * 
	 * @param resId Id of a layout resource to inflate.
	 * @param forceShow Whether the view is considered showing when attached.
	 * 
	 * @return Quick return view attached
	 */
	public View attachQuickReturnToBottom(final int resId, final boolean forceShow) {
		return attachQuickReturnToBottom(CareDroidTheme.createThemedInflater(getContext()).inflate(resId, null), forceShow);
	}

	/**
	 * Setup the quick return action view to use for the bottom.
	 * 
	 * @param view Quick return view to caputure and check for visibility
	 * @param forceShow Whether the view is considered showing when attached.
	 * 
	 * @return Quick return view attached
	 */
	public View attachQuickReturnToBottom(final View view, final boolean forceShow) {
		// Bottom views are added straight to this frame, pinned to the bottom right corner. Each
		// call adds another child and tracks only the newest one.
		addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		mQuickReturnBottomViewInfo.mView = view;
		mQuickReturnBottomViewInfo.mIsShowing = forceShow;
		return mQuickReturnBottomViewInfo.mView;
	}

	/**
	 * Get the top view that this QT is tracking
	 * 
	 * @return Top View
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getQuickReturnTopView() {
		return (T) mQuickReturnTopViewInfo.mView;
	}
	
	/**
	 * Get a view by Id contained in the quickReturnTracked view
	 * 
	 * @return  view from id
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T findQuickReturnTopView(final int id) {
		// This throws if no top view has been attached yet, because mView is still null.
		return (T) mQuickReturnTopViewInfo.mView.findViewById(id);
	}

	/**
	 * Get the bottom view that this QT is tracking
	 * 
	 * @return Bottom View
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getQuickReturnBottomView() {
		return (T) mQuickReturnBottomViewInfo.mView;
	}
	
	/**
	 * Get a view by Id contained in the quickReturnTracked view
	 * 
	 * @return  view from id
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T findQuickReturnBottomView(final int id) {
		// This throws if no bottom view has been attached yet, because mView is still null.
		return (T) mQuickReturnBottomViewInfo.mView.findViewById(id);
	}

	/**
	 * Sets the value to lock the top view of not
	 * 
	 * @param isLocked
	 */
	public void setQuickReturnTopViewLocked(final boolean isLocked) {
		mQuickReturnTopViewInfo.mIsLocked = isLocked;
	}

	/**
	 * Sets the value to lock the bottom view of not
	 * 
	 * @param isLocked
	 */
	public void setQuickReturnBottomViewLocked(final boolean isLocked) {
		mQuickReturnBottomViewInfo.mIsLocked = isLocked;
	}

	/**
	 * Show the the quickReturnTracked view
	 */
	public void showQuickReturnTopView() {
		showQuickReturnTopView(false);
	}

	/**
	 * Show the the quickReturnTracked view
	 * 
	 * @param force Also unlocks the view when true
	 */
	public void showQuickReturnTopView(final boolean force) {
		if (mQuickReturnTopViewInfo.mView != null) {

			// Forcing unlocks the view so scrolling can control it again
			if (force) {
				setQuickReturnTopViewLocked(false);
			}

			// Allow only showing once even if forced
			if (!mQuickReturnTopViewInfo.mIsShowing) {
				performQuickReturnTopViewShowAnim();
				// The flag is set before the animation runs because the animation is posted and
				// starts later. Repeated calls before it runs still see the view as showing and do
				// not queue a second one.
				mQuickReturnTopViewInfo.mIsShowing = true;
				// Listeners hear about a change only on a real state change, never on a repeated
				// call.
				mQuickReturnTopViewInfo.listener.onShow(QuickReturnLayout.this, mQuickReturnTopViewInfo.mView);
			}

		}
	}

	/**
	 * Hide the the quickReturnTracked view
	 */
	public void hideQuickReturnTopView() {
		hideQuickReturnTopView(false);
	}

	/**
	 * Hide the the quickReturnTracked view
	 * 
	 * @param force Locks the view hidden when true, unlocks it otherwise
	 */
	public void hideQuickReturnTopView(final boolean force) {
		if (mQuickReturnTopViewInfo.mView != null) {

			if (mQuickReturnTopViewInfo.mIsShowing) {
				performQuickReturnTopViewHideAnim();
				mQuickReturnTopViewInfo.mIsShowing = false;
				mQuickReturnTopViewInfo.listener.onHide(QuickReturnLayout.this, mQuickReturnTopViewInfo.mView);
			}

			// The lock state always follows the force flag
			setQuickReturnTopViewLocked(force);
		}
	}

	/**
	 * Show the the quickReturnTracked view
	 */
	public void showQuickReturnBottomView() {
		showQuickReturnBottomView(false);
	}

	/**
	 * Show the the quickReturnTracked view
	 * 
	 * @param isForced Also unlocks the view when true
	 */
	public void showQuickReturnBottomView(final boolean isForced) {
		if (mQuickReturnBottomViewInfo.mView != null) {

			// Forcing unlocks the view so scrolling can control it again
			if (isForced) {
				setQuickReturnBottomViewLocked(false);
			}

			// Allow only showing once even if forced
			if (!mQuickReturnBottomViewInfo.mIsShowing) {
				performQuickReturnBottomViewShowAnim();
				mQuickReturnBottomViewInfo.mIsShowing = true;
				mQuickReturnBottomViewInfo.listener.onShow(mQuickReturnBottomViewInfo.mView);
			}

		}
	}

	/**
	 * Hide the view
	 */
	public void hideQuickReturnBottomView() {
		hideQuickReturnBottomView(false);
	}

	/**
	 * Hide the the quickReturnTracked view
	 * 
	 * @param isForced Locks the view hidden when true, unlocks it otherwise
	 */
	public void hideQuickReturnBottomView(final boolean isForced) {
		if (mQuickReturnBottomViewInfo.mView != null) {

			if (mQuickReturnBottomViewInfo.mIsShowing) {
				performQuickReturnBottomViewHideAnim();
				mQuickReturnBottomViewInfo.mIsShowing = false;
				mQuickReturnBottomViewInfo.listener.onHide(mQuickReturnBottomViewInfo.mView);
			}

			// The lock state always follows the force flag
			setQuickReturnBottomViewLocked(isForced);
		}
	}

	/**
	 * Sets the listener for top view
	 * 
	 * @param listener
	 */
	public void setQuickReturnTopViewListener(final QuickReturnTopViewListener listener) {
		// Null is replaced by the do-nothing fallback so the show and hide paths can call the
		// listener without a null check.
		mQuickReturnTopViewInfo.listener = listener != null ? listener : QuickReturnTopViewListener.Fallback.INSTANCE;
	}

	/**
	 * Sets the listener for bottom view
	 * 
	 * @param listener
	 */
	public void setQuickReturnBottomViewListener(final QuickReturnBottomViewListener listener) {
		mQuickReturnBottomViewInfo.listener = listener != null ? listener : QuickReturnBottomViewListener.Fallback.INSTANCE;
	}

	/**
	 * Removes the listener for the top view
	 */
	public void removeQuickReturnTopViewListener() {
		mQuickReturnTopViewInfo.listener = QuickReturnTopViewListener.Fallback.INSTANCE;
	}

	/**
	 * Removes the listener for the bottom view
	 */
	public void removeQuickReturnBottomViewListener() {
		mQuickReturnBottomViewInfo.listener = QuickReturnBottomViewListener.Fallback.INSTANCE;
	}

	/** {@inheritDoc} */
	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		// Remember the latest scroll state
		mScrollState = scrollState;
	}

	/** {@inheritDoc} */
	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

		// Ignore scroll callbacks until a scroll state has been reported
		if (mScrollState != Integer.MIN_VALUE) {

			// TOP OBJECT
			if (!mQuickReturnTopViewInfo.mIsLocked) {
				// All items are visible
				if (totalItemCount == visibleItemCount) {
					// When every item fits on screen there is nothing to scroll, so the view is
					// kept showing whatever the direction.
					showQuickReturnTopView();
				} else {
					// Up
					if (mLastFirstVisibleItem > firstVisibleItem) {
						// A smaller first visible position than last time means the list moved
						// toward its start.
						showQuickReturnTopView();
					}
					// Down
					else if (mLastFirstVisibleItem < firstVisibleItem) {
						hideQuickReturnTopView();
					}
					// Fewer items visible than before
					else if (mLastVisibleItemCount > visibleItemCount) {
						// The first position is unchanged but fewer rows fit, for example 8
						// visible before and 7 now. That is treated like a move toward the start
						// and shows the view.
						showQuickReturnTopView();
					}
				}
			}

			// BOTTOM OBJECT
			if (!mQuickReturnBottomViewInfo.mIsLocked) {
				// All items are visible
				if (totalItemCount == visibleItemCount) {
					// When every item fits on screen there is nothing to scroll, so the view is
					// kept showing whatever the direction.
					showQuickReturnBottomView();
				} else {
					// Up
					if (mLastFirstVisibleItem > firstVisibleItem) {
						showQuickReturnBottomView();
					}
					// Down
					else if (mLastFirstVisibleItem < firstVisibleItem) {
						hideQuickReturnBottomView();
					}
					// Fewer items visible than before
					else if (mLastVisibleItemCount > visibleItemCount) {
						showQuickReturnBottomView();
					}
				}
			}

			// Track it
			mLastFirstVisibleItem = firstVisibleItem;
			// Tracking is updated even while both views are locked, so unlocking does not compare
			// against an old position and cause a false show or hide.
			mLastVisibleItemCount = visibleItemCount;

		}
	}

	/**
	 * Performs the show anim of the quickreturnview
	 */
	private void performQuickReturnTopViewShowAnim() {

		// Set up the start/end based on the measured extend of the view
		mQuickReturnTopViewInfo.mView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		final int measuredHeight = mQuickReturnTopViewInfo.mView.getMeasuredHeight();
		// A view with no measured height is not animated, but mIsShowing still changes, so the
		// flag and the on-screen position can differ.
		if (measuredHeight > 0) {
			// The animator is created in a posted runnable, so it runs on the view's next message
			// loop pass after the state flag has already changed.
			mQuickReturnTopViewInfo.mView.post(new Runnable() {
				public void run() {
					// It slides down from exactly its own height above its resting place. For a 56
					// px view, translationY goes from -56 to 0.
					mQuickReturnTopViewInfo.mAnimator = ViewUtils.animateTranslationY(mQuickReturnTopViewInfo.mView, mQuickReturnTopViewInfo.mAnimationDuration, -measuredHeight, 0);
					mQuickReturnTopViewInfo.mAnimator.start();
				}
			});
		}
	}

	/**
	 * Performs the hide anim of the quickreturnview
	 */
	private void performQuickReturnTopViewHideAnim() {

		// Set up the start/end based on the measured extend of the view
		mQuickReturnTopViewInfo.mView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		final int measuredHeight = mQuickReturnTopViewInfo.mView.getMeasuredHeight();
		if (measuredHeight > 0) {
			mQuickReturnTopViewInfo.mView.post(new Runnable() {
				public void run() {
					// It moves up by its own height to leave the top edge. For a 56 px view,
					// translationY goes from 0 to -56.
					mQuickReturnTopViewInfo.mAnimator = ViewUtils.animateTranslationY(mQuickReturnTopViewInfo.mView, mQuickReturnTopViewInfo.mAnimationDuration, 0, -measuredHeight);
					mQuickReturnTopViewInfo.mAnimator.start();
				}
			});

		}
	}

	/**
	 * Performs the show anim of the quickreturnview
	 */
	private void performQuickReturnBottomViewShowAnim() {

		// Set up the start/end based on the measured extend of the view
		mQuickReturnBottomViewInfo.mView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		final int measuredHeight = mQuickReturnBottomViewInfo.mView.getMeasuredHeight();
		if (measuredHeight > 0) {
			mQuickReturnBottomViewInfo.mView.post(new Runnable() {
				public void run() {
					// The bottom view enters from below its resting place. For a 48 px view,
					// translationY goes from 48 to 0.
					mQuickReturnBottomViewInfo.mAnimator = ViewUtils.animateTranslationY(mQuickReturnBottomViewInfo.mView, mQuickReturnBottomViewInfo.mAnimationDuration, measuredHeight, 0);
					mQuickReturnBottomViewInfo.mAnimator.start();
				}
			});
		}
	}

	/**
	 * Performs the hide anim of the quickreturnview
	 */
	private void performQuickReturnBottomViewHideAnim() {

		// Set up the start/end based on the measured extend of the view
		mQuickReturnBottomViewInfo.mView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		final int measuredHeight = mQuickReturnBottomViewInfo.mView.getMeasuredHeight();
		if (measuredHeight > 0) {
			mQuickReturnBottomViewInfo.mView.post(new Runnable() {
				public void run() {
					// It moves down by its own height to leave the bottom edge. For a 48 px view,
					// translationY goes from 0 to 48.
					mQuickReturnBottomViewInfo.mAnimator = ViewUtils.animateTranslationY(mQuickReturnBottomViewInfo.mView, mQuickReturnBottomViewInfo.mAnimationDuration, 0, measuredHeight);
					mQuickReturnBottomViewInfo.mAnimator.start();
				}
			});
		}
	}

	/**
	 * Get the left padding, never negative
	 * 
	 * @return
	 */
	private int getPaddingLeftWithForeground() {
		return Math.max(getPaddingLeft(), 0);
	}

	/**
	 * Get the right padding, never negative
	 * 
	 * @return
	 */
	private int getPaddingRightWithForeground() {
		return Math.max(getPaddingRight(), 0);
	}

	/**
	 * Get the top padding, never negative
	 * 
	 * @return
	 */
	private int getPaddingTopWithForeground() {
		return Math.max(getPaddingTop(), 0);
	}

	/**
	 * Get the bottom padding, never negative
	 * 
	 * @return
	 */
	private int getPaddingBottomWithForeground() {
		return Math.max(getPaddingBottom(), 0);
	}
}
