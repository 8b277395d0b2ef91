/*
 * Fragment for the tips tab of the home module. onCreate takes the parent fragment as the action
 * callback when it implements ModuleCallback. onCreateView wires the nested scroll view into the
 * scrollable container, attaches the cards wrapper to the card container, and adds five preloaded
 * header cards in a fixed order, each built from this fragment's uri. Actions the cards request go
 * through onModuleActionAsked to the callback. getScrollableContainer exposes the scroll view to
 * the base classes.
 */
package com.evvinex.caredroid.careapp.ui.modules.home;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.cards.GetStartedCard;
import com.evvinex.caredroid.careapp.ui.cards.KeepStartedCard;
import com.evvinex.caredroid.careapp.ui.cards.MedicationsCardScanComplete;
import com.evvinex.caredroid.careapp.ui.cards.MedicationsCardScanPromote;
import com.evvinex.caredroid.careapp.ui.cards.ProfileCompletionCard;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.NestedScrollViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

/**
 * Home tab of tips: the onboarding cards of the person (profile completion, get started, keep
 * started and the medication scan cards). Each card loads its own state and shows itself only
 * when it has something to tell.
 */
public class HomeTabTipsFragment extends BaseFragment implements ModuleCallback {

    public static final String TAG = HomeTabTipsFragment.class.getCanonicalName();

    /**
     * Each id is drawn from Authorities.nextId when the class loads. The ids identify the cards in
     * the wrapper and let addCard skip cards that are already present.
     */
    public static final long CARD_PROFILE_COMPLETION = Authorities.nextId();
    public static final long CARD_GET_STARTED = Authorities.nextId();
    public static final long CARD_KEEP_STARTED = Authorities.nextId();
    public static final long CARD_MEDICATION_SCAN_PROMOTE = Authorities.nextId();
    public static final long CARD_MEDICATION_SCAN_COMPLETE = Authorities.nextId();

    private final NestedScrollViewScrollableContainer mScrollableContainer = new NestedScrollViewScrollableContainer();
    /**
     * The fallback callback means mCallback is never null, so forwarding needs no null check.
     */
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    public static HomeTabTipsFragment newInstance(final Uri uri) {
        return setupInstance(new HomeTabTipsFragment(), uri);
    }

    public void setCallback(final ModuleCallback callback) {
        // Passing null puts the fallback back rather than leaving the field null.
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the parent does not implement ModuleCallback, actions go to the fallback.
        if (getParentFragment() instanceof ModuleCallback) {
            setCallback((ModuleCallback) getParentFragment());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // The scrollable container must hold the actual scroll view before base classes ask for it
        // through getScrollableContainer.
        mScrollableContainer.setScrollableView((NestedScrollView) ViewUtils.findView(view, R.id.module_home_tab_tips_root));

        // The container must hold the cards' header and footer before any card is added.
        getCardsWrapper().attach((LinearLayout) ViewUtils.findView(view, R.id.module_home_tab_tips_container));
        // Positions 0 to 4 fix the order of the cards in the header, from profile completion at
        // the top to medication scan complete at the bottom.
        addCard(CARD_PROFILE_COMPLETION, 0, ProfileCompletionCard.newInstance(getUri()));
        addCard(CARD_GET_STARTED, 1, GetStartedCard.newInstance(getUri()));
        addCard(CARD_KEEP_STARTED, 2, KeepStartedCard.newInstance(getUri()));
        addCard(CARD_MEDICATION_SCAN_PROMOTE, 3, MedicationsCardScanPromote.newInstance(getUri()));
        addCard(CARD_MEDICATION_SCAN_COMPLETE, 4, MedicationsCardScanComplete.newInstance(getUri()));
        return view;
    }

    private void addCard(final long cardId, final int position, final CardFragment card) {
        // When the view is created again and the wrapper already holds this id, the card is not
        // added a second time. Because of this, the new card instance built for the call goes
        // unused.
        if (!getCardsWrapper().isAdded(cardId)) {
            // Each card goes into the header at its position, as the front card, and is marked to
            // preload.
            getCardsWrapper().add(CardsWrapper.Builder.create(cardId)
                    .inHeader()
                    .atPosition(position)
                    .withFrontCard(card)
                    .preLoad());
        }
    }

    /** The cards ask their actions of this fragment, their parent; they go on to the home. */
    @Override
    public void onModuleActionAsked(final Uri uri) {
        // Forwarded unchanged to the home callback or the fallback.
        mCallback.onModuleActionAsked(uri);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_home_tab_tips;
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mScrollableContainer;
    }
}
