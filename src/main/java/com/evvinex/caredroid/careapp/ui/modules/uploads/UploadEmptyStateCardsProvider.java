/*
 * Supplies two footer cards for an empty uploads list, at positions 0 and 1, both built for the
 * given URI. It also returns their ids, in the same order.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.net.Uri;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.ui.cards.UploadsAarpJoinNowCardEmptyState;
import com.evvinex.caredroid.careapp.ui.cards.UploadsCardEmptyState;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.CardsWrapper;

import java.util.ArrayList;
import java.util.List;

public class UploadEmptyStateCardsProvider {

    /**
     * Each id is taken once when the class is initialized and stays the same for the rest of the
     * process.
     */
    public static final int CARD_EMPTY_STATE_ID = Authorities.nextId();
    public static final int CARD_AARP_ID = Authorities.nextId();

    public static List<CardsWrapper.Builder> getEmptyStateCards(Uri uri) {
        // Returns a new list on each call; the first card is the empty-state card and the second
        // is the join-now card.
        List<CardsWrapper.Builder> cards = new ArrayList<>();
        CardsWrapper.Builder emptyState = CardsWrapper.Builder.create(CARD_EMPTY_STATE_ID).inFooter().atPosition(0)
                .withFrontCard(UploadsCardEmptyState.newInstance(uri));
        CardsWrapper.Builder aarp = CardsWrapper.Builder.create(CARD_AARP_ID).inFooter().atPosition(1)
                .withFrontCard(UploadsAarpJoinNowCardEmptyState.newInstance(uri));
        cards.add(emptyState);
        cards.add(aarp);
        return cards;
    }

    public static List<Integer> getEmptyStateCardIds() {
        // The order matches getEmptyStateCards.
        List<Integer> ids = new ArrayList<>();
        ids.add(CARD_EMPTY_STATE_ID);
        ids.add(CARD_AARP_ID);
        return ids;
    }
}
