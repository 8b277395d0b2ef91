package com.evvinex.caredroid.careapp.ui.common.adapter.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.ui.common.cards.CardAnimationListener;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.view.DragLinearLayout;
import com.evvinex.caredroid.careapp.utils.ListProcessor;
import com.evvinex.caredroid.careapp.utils.SortedList;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * This class provides several handy methods to attach/detach fragments contained in card views to
 * and from a container. It also manages a list of fragments.
 * <p/>
 * Each Fragment is associated with a View that have a {@link int} identifier (its Id) and a {@link
 * long} identifier (its cardId).
 * <p/>
 * The associated View is added to the container or removed when the Fragment is attached or
 * detached. It does not forbid to manipulate the View but you must ensure that the state is
 * consistent. For example, it can be used to associate animation to the View.
 * <p/>
 * This class can also be used in background, without any container. This can be useful when you
 * want to do a preload on a set of CardFragment.
 * <p/>
 *
 * @see CardFragment its documentation for some details about what you can do with it.
 * @see CardFragmentInterface
 */
public class CardsWrapper
{
    public static final int HEADER_CARD = 0;
    public static final int FOOTER_CARD = 1;

    /**
     * One lock shared by all instances, so card operations on different wrappers are also
     * serialised against each other.
     */
    private static final Object sLock = new Object();

    private final SortedList<Info> mSortedInfo = new SortedList<>();
    private final TreeMap<Long, Info> mCardsMap;

    /**
     * Static and shared by every wrapper: maps a cardId to the view id handed to its card
     * container, for the life of the process. Entries are never removed.
     */
    private static final HashMap<Long, Integer> sCardsViewsMap = new HashMap<>(10);

    /**
     * Returns the same view id for a cardId on every call, generating and remembering one the
     * first time a cardId is seen.
     */
    private static int getViewId(final long cardId)
    {
        if (!sCardsViewsMap.containsKey(cardId))
        {
            final int id = ViewUtils.generateViewId();
            sCardsViewsMap.put(cardId, id);
            return id;
        }
        return sCardsViewsMap.get(cardId);
    }

    public final DragLinearLayout mHeaderCardsContainer;
    public final DragLinearLayout mFooterCardsContainer;
    private ListView mListView;
    private RecyclerView mRecyclerView;
    private ViewGroup mParentView;
    /**
     * Never null; setCardsCallBack uses the no-op fallback when given null, which lets attach and
     * detach call the callback without checks.
     */
    private CardsCallBack mCardsCallBack = Fallback.instance;

    /**
     * These lifecycle flags are set here but not read in this class.
     */
    private boolean mActivityPaused;
    private boolean mActivitySavedInstance;
    private boolean mActivityDetached;

    private FragmentManager mFragmentManager;
    private FragmentTransaction mCurrTransaction;
    /**
     * The context.
     */
    private Context mContext;

    public CardsWrapper(final Context context, final FragmentManager fragmentManager)
    {
        mContext = context;
        mCardsMap = new TreeMap<>();
        mFragmentManager = fragmentManager;

        mHeaderCardsContainer = new DragLinearLayout(mContext);
        mHeaderCardsContainer.setOrientation(LinearLayout.VERTICAL);
        mHeaderCardsContainer.setId(ViewUtils.generateViewId());
        mHeaderCardsContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mFooterCardsContainer = new DragLinearLayout(mContext);
        mFooterCardsContainer.setOrientation(LinearLayout.VERTICAL);
        mFooterCardsContainer.setId(ViewUtils.generateViewId());
        mFooterCardsContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public static int getMinCount()
    {
        // Always 2, matching the two containers the wrapper owns, header and footer.
        return 2;
    }

    /**
     * @return callback (can be <code>null</code>)
     */
    public CardsCallBack getCardsCallBack()
    {
        return mCardsCallBack;
    }

    public void setCardsCallBack(final CardsCallBack cardsCallBack)
    {
        mCardsCallBack = cardsCallBack != null ? cardsCallBack : Fallback.instance;
    }

    /**
     * Attach to a list view. The header and footer containers are added as
     * header/footer views.
     */
    public void attach(final ListView listView)
    {
        synchronized (sLock)
        {
            mListView = listView;
            mRecyclerView = null;
            mParentView = null;
            // Both containers are added as non-selectable header and footer views, so cards stay
            // outside the list adapter's items.
            mListView.addHeaderView(mHeaderCardsContainer, null, false);
            mListView.addFooterView(mFooterCardsContainer, null, false);
        }
    }

    /**
     * Attach to a view group. Will also remove all views from it before adding the
     * header and footer containers.
     */
    public void attach(final ViewGroup viewGroup)
    {
        synchronized (sLock)
        {
            mListView = null;
            mRecyclerView = null;
            mParentView = viewGroup;
            // Any existing children of the group are removed, leaving only the two containers in
            // header then footer order.
            mParentView.removeAllViews();
            mParentView.addView(mHeaderCardsContainer);
            mParentView.addView(mFooterCardsContainer);
        }
    }

    public void attach(final RecyclerView recyclerView)
    {
        synchronized (sLock)
        {
            mListView = null;
            mParentView = null;
            mRecyclerView = recyclerView;
        }
    }

    public void detach(final ViewGroup group)
    {
        synchronized (sLock)
        {
            group.removeView(mHeaderCardsContainer);
            group.removeView(mFooterCardsContainer);
            mListView = null;
            mParentView = null;
        }
    }

    /**
     * Must be called within the onDestroyView() of the activity
     */
    public void onDestroyView()
    {
        synchronized (sLock)
        {
            // We must tell the fragment manager that views have been removed
            for (final Info info : mCardsMap.values())
            {
                detachFragment(info);
                removeFragment(info);
                finishUpdate(true);
            }
            mCardsMap.clear();
            mSortedInfo.clear();
        }
    }

    /**
     * Must be called within onPause()
     */
    public void onPause()
    {
        mActivityPaused = true;
    }

    /**
     * Must be called within onSaveInstanceState(Bundle outState)
     */
    public void onSavedInstance()
    {
        mActivitySavedInstance = true;
    }

    /**
     * Must be called within onResume()
     */
    public void onResume()
    {
        mActivityPaused = false;
        mActivitySavedInstance = false;
    }

    /**
     * Must be called within onDetach()
     */
    public void onDetach()
    {
        mActivityDetached = true;
    }

    /**
     * Same as {@link #getFront(long)}.
     * @param cardId The card cardId
     * @return The fragment at the front of the card
     */
    @SuppressWarnings("unchecked")
    public <T extends CardFragment> T get(final long cardId)
    {
        return getFront(cardId);
    }

    /**
     * @param cardId The card cardId
     * @return The fragment at the front of the card
     */
    @SuppressWarnings("unchecked")
    public <T extends CardFragment> T getFront(final long cardId)
    {
        final Info info = getInfo(cardId);
        return (info != null ? (T) info.frontFragment : null);
    }

    /**
     * @param cardId The card cardId
     * @return The fragment at the back of the card or null if fragment is not initialized.
     * @see #getFront(long)
     */
    @SuppressWarnings("unchecked")
    public <T extends CardFragment> T getBack(final long cardId)
    {
        final Info info = getInfo(cardId);
        return (info != null ? (T) info.backFragment : null);
    }

    /**
     * Get the view that encapsulates the fragment with a given card cardId.
     *
     * @param cardId The card cardId
     * @return The view, null if no card has this cardId
     */
    public View getCardContainer(final long cardId)
    {
        final Info info = getInfo(cardId);
        return (info != null ? info.cardView : null);
    }

    /**
     * Inner method to get the information of a fragment associated with a
     * given cardId.
     *
     * @param cardId The card cardId
     * @return Null if no info
     */
    private Info getInfo(final long cardId)
    {
        return mCardsMap.get(cardId);
    }

    /**
     * Finish the swap.
     * <p/>
     * This method will commit the transaction if opened.
     *
     * @see #finishUpdate(boolean)
     */
    private void finishUpdate()
    {
        finishUpdate(false);
    }

    /**
     * Use this method to reexecute pending transaction, for example if you need to wait for transactions to be done
     * when you animate elements.
     *
     * @return true if some executed
     * @see #finishUpdate(boolean)
     */
    public boolean executePendingTransactions()
    {
        return mFragmentManager.executePendingTransactions();
    }

    /**
     * Finish the swap.
     * <p/>
     * This method will commit the transaction if opened, allowing state loss.
     *
     * @param immediate not used
     */
    private void finishUpdate(final boolean immediate)
    {
        // The immediate flag is ignored. Commits allow state loss, so updates made after
        // onSaveInstanceState do not throw but may not be restored.
        if (mCurrTransaction != null)
        {
            mCurrTransaction.commitAllowingStateLoss();
            mCurrTransaction = null;
        }
    }

    /**
     * Add the card view to its header or footer container.
     * <p/>
     * The view is inserted according to the card position among the cards
     * already in that container, or appended when there is no position.
     */
    private void addCardViewToContainer(final Info info)
    {
        final DragLinearLayout container = getContainer(info);

        info.cardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // -1 means append; addView and addDragView put a child at the end when given a negative
        // index.
        int insertPosition = -1;
        if (info.position != -1)
        {
            // Only cards whose view currently sits in the target container count, so positions
            // compare against the real children of that container in sorted order.
            final List<Info> cardsInContainer = ListProcessor.fromCollection(mSortedInfo)
                    .filter(new ListProcessor.ListFilter()
                    {
                        @Override
                        public boolean accept(final Object element)
                        {
                            return ((Info) element).cardView.getParent() == container;
                        }
                    })
                    .toList();
            Info tmpInfo;
            for (int i = 0; i < cardsInContainer.size(); i++)
            {
                tmpInfo = cardsInContainer.get(i);
                // The first sibling with a larger position marks the insert slot. Equal positions
                // never satisfy "< 0", so a card with the same position as an existing one goes
                // after it, or to the end.
                if (i == 0)
                {
                    if (info.compareByPosition(tmpInfo) < 0)
                    {
                        insertPosition = i;
                        break;
                    }
                }
                else
                {
                    if (info.compareByPosition(tmpInfo) < 0)
                    {
                        // For later siblings, the previous one must also have a smaller or equal
                        // position.
                        if (info.compareByPosition(cardsInContainer.get(i - 1)) >= 0)
                        {
                            insertPosition = i;
                            break;
                        }
                    }
                }
            }
        }

        // Clamps the index to the child count. The filtered list can only hold children of this
        // container, so this only matters if the view layout differs from mSortedInfo.
        insertPosition = Math.min(container.getChildCount(), insertPosition);
        if (info.draggable)
        {
            container.addDragView(info.cardView, info.cardView, insertPosition);
        }
        else
        {
            container.addView(info.cardView, insertPosition);
        }
    }

    /**
     * Remove the user card container from the container.
     *
     * @param info fragment to remove
     */
    private void removeCardViewFromContainer(final Info info)
    {
        getContainer(info).removeView(info.cardView);
    }

    /**
     * Show a Fragment.
     * <p/>
     * With a RecyclerView, the front fragment view is put back into its card
     * container if the container is empty.
     *
     * @param info Fragment information
     * @see #hideFragment(Info)
     */
    private void showFragment(final Info info)
    {
        // All show, hide and attach steps are collected in one pending transaction until
        // finishUpdate commits it.
        if (!mFragmentManager.isDestroyed())
        {
            ensureTransaction();

            if (mRecyclerView != null)
            {
                // Re-add the front view if the card container lost it
                final View view = info.frontFragment.getView();
                if (info.cardView.getChildCount() == 0 && view != null)
                {
                    info.cardView.addView(view);
                }
            }
            mCurrTransaction.show(info.frontFragment);
        }
    }

    /**
     * Hide a Fragment.
     * <p/>
     * This method will hide its view in the container.
     *
     * @param info Fragment to hide
     * @see #showFragment(Info)
     */
    private void hideFragment(final Info info)
    {
        if (!mFragmentManager.isDestroyed())
        {
            ensureTransaction();
            mCurrTransaction.hide(info.frontFragment);
        }
    }

    /**
     * Attach a Fragment.
     * <p/>
     * This method will:
     * <ul>
     * <li>Re-attach the fragment already known under the card tag, if any</li>
     * <li>Otherwise add the front fragment under the card tag</li>
     * </ul>
     *
     * @param info
     */
    private void attachFragment(final Info info)
    {
        if (!mFragmentManager.isDestroyed())
        {
            ensureTransaction();

            final CardFragment card;
            final String tag;
            // A flipped card is looked up by its back tag, so re-attaching restores the side that
            // was showing.
            if (!info.flipped)
            {
                tag = info.frontTag;
                card = (CardFragment) mFragmentManager.findFragmentByTag(info.frontTag);
            }
            else
            {
                tag = info.backTag;
                card = (CardFragment) mFragmentManager.findFragmentByTag(info.backTag);
            }

            if (card != null)
            {
                card.setCardsWrapper(this);
                card.setCardId(info.cardId);

                // With a RecyclerView the fragment found by tag replaces the one in Info, and the
                // event bus registration moves with it, so only one instance per side stays
                // registered.
                if (mRecyclerView != null)
                {
                    if (!info.flipped)
                    {
                        // Unregister old
                        if (info.frontFragment != null)
                        {
                            EventProvider.getBus().unregister(info.frontFragment);
                        }

                        info.frontFragment = card;

                        // Register new
                        EventProvider.getBus().register(card);
                    }
                    else
                    {
                        // Unregister old
                        if (info.backFragment != null)
                        {
                            EventProvider.getBus().unregister(info.backFragment);
                        }

                        info.backFragment = card;

                        // Register new
                        EventProvider.getBus().register(card);
                    }
                }
                // For a card that is not preloaded, a detach followed by an attach in the same
                // transaction makes the fragment rebuild its view. A preloaded card is only
                // attached.
                if (!info.preload)
                {
                    DEBUG("Detaching card #" + info.cardId + ": f=" + card);
                    mCurrTransaction.detach(card);
                }
                DEBUG("Attaching card #" + info.cardId + ": f=" + card);
                mCurrTransaction.attach(card);
            }
            else
            {
                // When nothing is found by tag the front fragment is always used, even if the card
                // is flipped, but it is given the back tag in that case.
                final CardFragment newCard = info.frontFragment;
                DEBUG("Replacing card #" + info.cardId + ": f=" + newCard);
                // A RecyclerView has no card container in the hierarchy, so the fragment is added
                // without a container id; otherwise it is placed into the card's own FrameLayout
                // by view id.
                if (mRecyclerView != null)
                {
                    mCurrTransaction.add(newCard, tag);
                }
                else
                {
                    mCurrTransaction.replace(info.cardView.getId(), newCard, tag);
                }
            }
        }
    }

    /**
     * Detach a Fragment to the FragmentManager, but does not remove its view
     * from the container.
     *
     * @param info Fragment to be detach
     */
    private void detachFragment(final Info info)
    {
        // Unlike show, hide and attach, which do nothing once the manager is destroyed, this
        // throws, so onDestroyView and non-preloaded detaches must run before destruction.
        if (mFragmentManager.isDestroyed())
        {
            throw new IllegalStateException("Can't detach card #" + info.cardId + ", activity has been destroyed before");
        }
        ensureTransaction();

        // The fragment currently registered under the tag is preferred over the one stored in
        // Info, because after a restore they can be different instances.
        final CardFragment cardFrontFragment = (CardFragment) mFragmentManager.findFragmentByTag(info.frontTag);
        if (cardFrontFragment != null)
        {
            DEBUG("Detaching front #" + info.cardId + ": f=" + cardFrontFragment + " v=" + cardFrontFragment.getView());
            mCurrTransaction.detach(cardFrontFragment);
        }
        else if (info.frontFragment != null)
        {
            mCurrTransaction.detach(info.frontFragment);
        }

        final CardFragment cardBackFragment = (CardFragment) mFragmentManager.findFragmentByTag(info.backTag);
        if (cardBackFragment != null)
        {
            DEBUG("Detaching back #" + info.cardId + ": f=" + cardBackFragment + " v=" + cardBackFragment.getView());
            mCurrTransaction.detach(cardBackFragment);
        }
        else if (info.backFragment != null)
        {
            mCurrTransaction.detach(info.backFragment);
        }
    }

    /**
     * Remove a Fragment to the FragmentManager, to permanently remove the fragment from the container.
     *
     * @param info Fragment to be removed
     */
    private void removeFragment(final Info info)
    {
        if (mFragmentManager.isDestroyed())
        {
            throw new IllegalStateException("Can't remove card #" + info.cardId + ", activity has been destroyed before");
        }
        ensureTransaction();

        final CardFragment cardFrontFragment = (CardFragment) mFragmentManager.findFragmentByTag(info.frontTag);
        if (cardFrontFragment != null)
        {
            DEBUG("Remove front card #" + info.cardId + ": f=" + cardFrontFragment + " v=" + cardFrontFragment.getView());
            mCurrTransaction.remove(cardFrontFragment);
        }
        else if (info.frontFragment != null)
        {
            mCurrTransaction.remove(info.frontFragment);
        }

        final CardFragment cardBackFragment = (CardFragment) mFragmentManager.findFragmentByTag(info.backTag);
        if (cardBackFragment != null)
        {
            DEBUG("Remove back card #" + info.cardId + ": f=" + cardBackFragment + " v=" + cardBackFragment.getView());
            mCurrTransaction.remove(cardBackFragment);
        }
        else if (info.backFragment != null)
        {
            mCurrTransaction.remove(info.backFragment);
        }

        // The bus registrations made in Info and attachFragment end here, so a removed card's
        // fragments stop getting events.
        if (info.frontFragment != null)
        {
            EventProvider.getBus().unregister(info.frontFragment);
        }

        if (info.backFragment != null)
        {
            EventProvider.getBus().unregister(info.backFragment);
        }
    }

    private DragLinearLayout getContainer(final Info info)
    {
        if (info.headerOrFooter == HEADER_CARD)
        {
            return mHeaderCardsContainer;
        }
        else if (info.headerOrFooter == FOOTER_CARD)
        {
            return mFooterCardsContainer;
        }
        // Null for any value other than HEADER_CARD or FOOTER_CARD. The builder defaults to 0,
        // which is HEADER_CARD.
        return null;
    }

    /**
     * Start a transaction if needed.
     */
    private void ensureTransaction()
    {
        if (mCurrTransaction == null)
        {
            mCurrTransaction = mFragmentManager.beginTransaction();
        }
    }

    private static void DEBUG(String txt)
    {
        if (Log.isLoggable("CardsWrapper", Log.VERBOSE))
        {
        }
    }

    /**
     * Add a card to this wrapper.
     * <p/>
     * If a card is already associated with the cardId, it will be replaced in the card map.
     * <p/>
     * Only a preloaded card gets its View added to the container and its Fragment attached right
     * away, hidden; other cards are attached by {@link #attachToView(long)}.
     *
     * @param builder Builder with all required information
     */
    public void add(final Builder builder)
    {
        // The card is put in both the sorted list and the map. Adding an existing cardId replaces
        // the map entry, but the old Info stays in mSortedInfo and its fragments stay registered
        // on the bus.
        synchronized (sLock)
        {
            final Info info = Info.create(this, builder);

            mSortedInfo.insertSorted(info);
            mCardsMap.put(info.cardId, info);

            // A preloaded card is added and attached right away, but kept hidden until attached to the view.
            if (info.preload)
            {
                addCardViewToContainer(info);
                attachFragment(info);
                // Without a RecyclerView the preloaded card is hidden in the same transaction as
                // its attach, so it never shows until attachToView calls showFragment.
                if (mRecyclerView == null)
                {
                    // We need to hide it right now, the CardsWrapper will restore it when needed.
                    hideFragment(info);
                }
                finishUpdate();
            }
        }
    }

    /**
     * Test if the fragment with given cardId is already in this CardsWrapper.
     *
     * @param cardId
     * @return true is already added
     */
    public boolean isAdded(final long cardId)
    {
        synchronized (sLock)
        {
            return mCardsMap.containsKey(cardId);
        }
    }

    /**
     * Remove a card fragment.
     * <p/>
     * This method will:
     * <ul>
     * <li>Detach the card from the view</li>
     * <li>Remove the associated View from the container</li>
     * </ul>
     * <p/>
     * All methods are protected by a global lock.
     * <p/>
     * If no card is associated with the cardId, nothing will happen.
     *
     * @param cardId Id of the card you want to remve
     */
    public void remove(final long cardId)
    {
        synchronized (sLock)
        {
            final Info info = getInfo(cardId);
            if (info != null)
            {
                // With an exit animation the detach finishes after the animation ends, which is
                // after this entry has already left the map.
                final boolean alreadyDetached = detachFromView(info.cardId);
                // Only a preloaded card's view is still in the container at this point; a
                // non-preloaded card's view is removed when its detach finishes.
                if (info.preload)
                {
                    removeCardViewFromContainer(info);
                }
                if (alreadyDetached || info.preload)
                {
                    removeFragment(info);
                    finishUpdate();
                }
                mCardsMap.remove(info.cardId);
                mSortedInfo.remove(info);
            }
        }
    }

    /**
     * Attach a card to the view, playing its enter animation if any.
     *
     * @param cardId
     * @return <code>true</code> if this card is already attached
     */
    public boolean attachToView(final long cardId)
    {
        return attachToView(cardId, false);
    }

    /**
     * Attach a fragment to a view (if available).
     *
     * @param cardId
     * @param withoutAnimation <code>true</code> (don't animate) or <code>false</code> (animate)
     * @return <code>true</code> if this card is already attached
     */
    public boolean attachToView(final long cardId, final boolean withoutAnimation)
    {
        synchronized (sLock)
        {
            final boolean alreadyAttached;
            final Info info = getInfo(cardId);
            if (info != null)
            {
                // A pending exit is cancelled first. Its cancel listener then runs
                // innerDetachFromView right away, before the card is attached again.
                if (info.exitAnimator != null && info.exitAnimator.isRunning())
                {
                    info.exitAnimator.cancel();
                }

                if (!info.attached)
                {
                    alreadyAttached = false;
                    // If not preload we can attach/add immediately since it is new, else we have to darw it only
                    if (!info.preload)
                    {
                        addCardViewToContainer(info);
                        attachFragment(info);
                    }
                    else
                    {
                        showFragment(info);
                    }
                    if (info.enterAnimator != null && !withoutAnimation)
                    {
                        info.enterAnimator.setTarget(info.cardView);
                        for (final CardAnimationListener listener : CardAnimationListener.getListeners(info.enterAnimator))
                        {
                            listener.setTarget(info.cardView);
                            listener.onPrepareAnimation(info.enterAnimator, info.cardView);
                        }
                        info.enterAnimator.start();
                    }
                    // The transaction is committed before attached is set and the callback runs,
                    // so listeners see a card that is already attached.
                    finishUpdate();
                    info.attached = true;
                    getCardsCallBack().onCardAttached(this, info.cardId, true);
                }
                else
                {
                    alreadyAttached = true;
                    getCardsCallBack().onCardAttached(this, info.cardId, false);
                }
            }
            else
            {
                alreadyAttached = false;
            }
            return alreadyAttached;
        }
    }

    public void detachAllFromView()
    {
        synchronized (sLock)
        {
            // Each card is detached without animation, so everything is finished before the map is
            // cleared.
            for (final Info info : mCardsMap.values())
            {
                detachFromView(info.cardId, true);
            }
            mCardsMap.clear();
            mSortedInfo.clear();
        }
    }

    /**
     * Detach a card from the container, playing its exit animation if any.
     *
     * @param cardId The Id of the card you want to detach
     * @return <code>true</code> if this card is already detached
     */
    public boolean detachFromView(final long cardId)
    {
        return detachFromView(cardId, false);
    }

    /**
     * Detach a card from the container.
     * <p/>
     * A running enter animation is cancelled. The actual detach happens once the exit animation
     * ends, or right away when there is none or when animating is not wanted.
     *
     * @param cardId           The Id of the card you want to detach
     * @param withoutAnimation <code>true</code> (don't animate) or <code>false</code> (animate)
     * @return <code>true</code> if this card is already detached
     */
    public boolean detachFromView(final long cardId, final boolean withoutAnimation)
    {
        synchronized (sLock)
        {
            final boolean alreadyDetached;
            final Info info = getInfo(cardId);
            if (info != null)
            {
                if (info.enterAnimator != null && info.enterAnimator.isRunning())
                {
                    info.enterAnimator.cancel();
                }
                if (info.attached)
                {
                    // Marked detached right away, so a second call during the exit animation is
                    // reported as already detached.
                    info.attached = false;

                    if (info.exitAnimator != null && !withoutAnimation)
                    {
                        info.exitAnimator.setTarget(info.cardView);

                        for (final CardAnimationListener listener : CardAnimationListener.getListeners(info.exitAnimator))
                        {
                            listener.setTarget(info.cardView);
                            listener.onPrepareAnimation(info.exitAnimator, info.cardView);
                        }
                        info.exitAnimator.addListener(new AnimatorListenerAdapter()
                        {
                            @Override
                            public void onAnimationEnd(final Animator animation)
                            {
                                // The listener removes itself, so repeated detaches do not stack
                                // listeners on the shared animator. onAnimationEnd also fires
                                // after a cancel, but the listener is already gone by then, so the
                                // detach runs once.
                                info.exitAnimator.removeListener(this);
                                innerDetachFromView(info);
                            }

                            @Override
                            public void onAnimationCancel(final Animator animation)
                            {
                                info.exitAnimator.removeListener(this);
                                innerDetachFromView(info);
                            }
                        });
                        info.exitAnimator.start();
                    }
                    else
                    {
                        innerDetachFromView(info);
                    }
                    alreadyDetached = false;
                }
                else
                {
                    alreadyDetached = true;
                    getCardsCallBack().onCardDetached(this, info.cardId, false);
                }
            }
            else
            {
                alreadyDetached = false;
            }
            return alreadyDetached;
        }
    }

    public void setOnViewSwapListener(final DragLinearLayout.OnViewSwapListener onViewSwapListener)
    {
        mHeaderCardsContainer.setOnViewSwapListener(onViewSwapListener);
        mFooterCardsContainer.setOnViewSwapListener(onViewSwapListener);
    }

    public void setListViewContainer(final ListView listView)
    {
        mHeaderCardsContainer.setContainerListView(listView);
        mFooterCardsContainer.setContainerListView(listView);
    }

    public void setScrollViewContainer(final ScrollView scrollView)
    {
        mHeaderCardsContainer.setContainerScrollView(scrollView);
        mFooterCardsContainer.setContainerScrollView(scrollView);
    }

    /**
     * Inner detach view call to detach a card from the container.
     * <p/>
     * A card that is not preloaded has its Fragment detached and removed and its View removed
     * from the container; a preloaded card only has its Fragment hidden.
     *
     * @param info The Fragment you want to detach
     */
    final void innerDetachFromView(final Info info)
    {
        if (!info.preload)
        {
            detachFragment(info);
            removeFragment(info);
            // The detach and remove are committed before the view leaves the container; the second
            // finishUpdate below then has nothing left to commit.
            finishUpdate();
            removeCardViewFromContainer(info);
        }
        else
        {
            hideFragment(info);
        }
        finishUpdate();
        getCardsCallBack().onCardDetached(this, info.cardId, true);
    }

    public boolean isAttachedToView(final long cardId)
    {
        synchronized (sLock)
        {
            boolean attached = false;
            final Info info = getInfo(cardId);

            if (info != null)
            {
                attached = info.attached;
            }
            return attached;
        }
    }

    /**
     * Swap between the front and the back fragment of a card.
     * <p/>
     * Showing the back card adds it on the back stack; swapping again pops it.
     *
     * @param cardId
     * @throws IllegalStateException If no back fragment was set for the card
     */
    public void swapFrontBack(final long cardId)
    {
        synchronized (sLock)
        {
            final Info info = getInfo(cardId);
            if (info != null)
            {
                // A card without a back fragment cannot be flipped; backTag is null in that case.
                if (info.backFragment == null)
                {
                    throw new IllegalStateException("Back fragment has not been set during card insert.");
                }
                ensureTransaction();
                if (!info.flipped)
                {
                    // The back fragment is added on top of the front in the same container and
                    // pushed on the back stack under its tag, so the pop below removes it.
                    info.backFragment.setupSwapAnimation(mCurrTransaction);
                    mCurrTransaction.add(info.cardView.getId(), info.backFragment, info.backTag);
                    mCurrTransaction.addToBackStack(info.backTag);
                    mCurrTransaction.commit();
                    mCurrTransaction = null;
                    info.flipped = true;
                }
                else
                {
                    // The pop is queued on the manager directly; the commit that follows only
                    // sends the empty transaction started above.
                    mFragmentManager.popBackStack(info.backTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    info.flipped = false;
                    mCurrTransaction.commit();
                    mCurrTransaction = null;
                }
            }
        }
    }

    public interface CardFragmentInterface
    {
        /**
         * Activate the swap animation.
         *
         * @param currTransaction
         */
        void setupSwapAnimation(final FragmentTransaction currTransaction);

        /**
         * The callee fragment has been attached to the wrapper. You have access to the wrapper and its cardId.
         *
         * @param cardsWrapper
         */
        void setCardsWrapper(final CardsWrapper cardsWrapper);

        /**
         * The callee fragment has been attached to the wrapper. You have access to the wrapper and its cardId.
         *
         * @param cardId
         */
        void setCardId(final long cardId);
    }

    /**
     * State for one card: its fragments and tags, its own FrameLayout container, and its attached
     * and flipped flags. Ordered by position.
     */
    static class Info implements Comparable<Info>
    {
        public final long cardId;
        public final int position;
        public CardFragment frontFragment;
        public CardFragment backFragment;
        public ViewGroup cardView;

        public final String frontTag;
        public final String backTag;

        public final ValueAnimator enterAnimator;

        public final ValueAnimator exitAnimator;

        public final int headerOrFooter;

        public boolean preload;

        public boolean draggable;

        public boolean attached;

        public boolean flipped;

        @Override
        public int compareTo(@NonNull final Info another)
        {
            return compareByPosition(another);
        }

        private Info(final CardsWrapper cardWrapper, final Builder builder)
        {
            cardId = builder.mCardId;
            position = builder.mPosition;
            frontFragment = builder.mFrontCardFragment;
            backFragment = builder.mBackCardFragment;

            enterAnimator = builder.mEnterAnimator;
            exitAnimator = builder.mExitAnimator;

            headerOrFooter = builder.mHeaderOrFooter;
            preload = builder.mPreload;
            draggable = builder.mIsDraggable;
            attached = false;
            flipped = false;

            // Each card gets its own FrameLayout container
            cardView = new FrameLayout(cardWrapper.mContext);
            // The view id comes from a static map keyed by cardId, so a card re-created with the
            // same cardId gets the same view id, and so the same fragment tags.
            cardView.setId(getViewId(cardId));
            cardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The tag combines the per-card view id and the cardId, so a fragment manager lookup
            // by tag finds the fragment left from an earlier wrapper for the same card;
            // attachFragment reuses it instead of adding a new one.
            frontTag = String.format("cz:card:fragment:%d:%d", cardView.getId(), cardId);
            frontFragment.setCardId(cardId);
            frontFragment.setCardsWrapper(cardWrapper);
            // The front fragment is registered on the event bus as soon as the card is created,
            // even before it is attached; removeFragment unregisters it.
            EventProvider.getBus().register(frontFragment);

            if (backFragment != null)
            {
                backTag = String.format("cz:card:back:fragment:%d:%d", cardView.getId(), cardId);
                backFragment.setCardId(cardId);
                backFragment.setCardsWrapper(cardWrapper);
                EventProvider.getBus().register(backFragment);
            }
            else
            {
                backTag = null;
            }
        }

        public static Info create(final CardsWrapper cardWrapper, final Builder builder)
        {
            return new Info(cardWrapper, builder);
        }

        public final int compareByPosition(@NonNull final Info other)
        {
            // Cards without a position have -1 and so sort before every card that has one.
            return Integer.valueOf(position).compareTo(other.position);
        }
    }

    private static class Fallback implements CardsCallBack
    {
        public static final CardsCallBack instance = new Fallback();

        @Override
        public void onCardAttached(final CardsWrapper cardsWrapper, final long cardId, final boolean changed)
        {
        }

        @Override
        public void onCardDetached(final CardsWrapper cardsWrapper, final long cardId, final boolean changed)
        {
        }
    }

    /**
     * The class provide simple methods to provide information about a Fragment.
     *
     */
    public static class Builder
    {
        private final long mCardId;
        private CardFragment mFrontCardFragment;
        private CardFragment mBackCardFragment;
        private int mPosition = -1;
        private ValueAnimator mEnterAnimator;
        private ValueAnimator mExitAnimator;
        private int mHeaderOrFooter;
        private boolean mPreload;
        private boolean mIsDraggable;

        private Builder(final long cardId)
        {
            mCardId = cardId;
        }

        public static Builder create(final long cardId)
        {
            return new Builder(cardId);
        }

        public static Builder createWithAnimation(final long cardId, final long animDuration)
        {
            // The enter animation fades alpha from 0 to 1. The exit animator has no values of its
            // own and is driven by its HeightAnimator listener.
            return create(cardId).withEnterAnimation(ObjectAnimator.ofFloat(null, View.ALPHA, 0F, 1F).setDuration(animDuration), new CardAnimationListener.AlphaAnimator()).withExitAnimation(new ValueAnimator().setDuration(animDuration), new CardAnimationListener.HeightAnimator());
        }

        /**
         * Place the card in the header container.
         *
         * @return the builder itself so it can be chained
         */
        public Builder inHeader()
        {
            mHeaderOrFooter = HEADER_CARD;
            return this;
        }

        /**
         * Place the card in the footer container.
         *
         * @return the builder itself so it can be chained
         */
        public Builder inFooter()
        {
            mHeaderOrFooter = FOOTER_CARD;
            return this;
        }

        public Builder isDraggable(final boolean isDraggable)
        {
            mIsDraggable = isDraggable;
            return this;
        }

        /**
         * The fragment must implement a specific interface defined by <code>CardFragment</code> to provide some information needed by {@link com.evvinex.caredroid.careapp.ui.common.adapter.base.CardsWrapper}.
         *
         * @param frontCardFragment The fragment to attach
         * @return the builder itself so it can be chained
         */
        public Builder withFrontCard(final CardFragment frontCardFragment)
        {
            mFrontCardFragment = frontCardFragment;
            return this;
        }

        /**
         * Back card shown when the card is swapped, see {@link #withFrontCard(CardFragment)} for the front one.
         *
         * @param backCardFragment
         * @return the builder itself so it can be chained
         */
        public Builder withBackCard(final CardFragment backCardFragment)
        {
            mBackCardFragment = backCardFragment;
            return this;
        }

        /**
         * Position of the card among the cards of its container; without a position the card is appended.
         *
         * @param position The position index
         * @return the builder itself so it can be chained
         */
        public Builder atPosition(int position)
        {
            mPosition = position;
            return this;
        }

        /**
         * The animation is played when the card is attached to the view.
         *
         * @param enterAnimator
         * @param listener
         * @return the builder itself so it can be chained
         */
        public Builder withEnterAnimation(final ValueAnimator enterAnimator, final CardAnimationListener... listener)
        {
            mEnterAnimator = enterAnimator;
            // Each listener is added both as a lifecycle and as an update listener, so it can
            // prepare, step and finish the animation.
            for (final CardAnimationListener cardAnimationListener : listener)
            {
                mEnterAnimator.addListener(cardAnimationListener);
                mEnterAnimator.addUpdateListener(cardAnimationListener);
            }
            return this;
        }

        /**
         * The exit animation is played when the card is detached from the view.
         *
         * @param exitAnimator
         * @param listener
         * @return the builder itself so it can be chained
         */
        public Builder withExitAnimation(final ValueAnimator exitAnimator, final CardAnimationListener... listener)
        {
            mExitAnimator = exitAnimator;

            for (final CardAnimationListener cardAnimationListener : listener)
            {
                mExitAnimator.addListener(cardAnimationListener);
                mExitAnimator.addUpdateListener(cardAnimationListener);
            }
            return this;
        }

        /**
         * The card view and fragment are added as soon as the card is added, but stay hidden
         * until the card is attached to the view.
         *
         * @return the builder itself so it can be chained
         */
        public Builder preLoad()
        {
            mPreload = true;
            return this;
        }
    }

    public interface CardsCallBack
    {
        /**
         * called each time a card is asked to be attached to the view
         *
         * @param wrapper called on
         * @param cardId  the card id
         * @param changed true if the card was not attached before
         */
        void onCardAttached(final CardsWrapper wrapper, final long cardId, final boolean changed);

        /**
         * called each time a card is detached from the view, or asked to be while already detached
         *
         * @param wrapper called on
         * @param cardId  the card id
         * @param changed true if the card was attached before
         */
        void onCardDetached(final CardsWrapper wrapper, final long cardId, final boolean changed);
    }
}
