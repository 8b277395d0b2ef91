package com.evvinex.caredroid.careapp.ui.common.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter that shows the cards of a {@link CardsWrapper} (those attached to the view,
 * in the order they were attached) before its own content rows. Positions given to subclasses are
 * content positions; adapter positions map to them with {@link #getContentPositon(int)}.
 */
public abstract class RecycleViewCardWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements CardsWrapper.CardsCallBack {

    /**
     * View type of the card rows, apart from the content's types.
     */
    private static final int TYPE_CARD = Integer.MIN_VALUE;

    protected final Context mContext;
    protected final CardsWrapper mCardsWrapper;
    private final List<Long> mCardIds = new ArrayList<>();

    public RecycleViewCardWrapperAdapter(final Context context, final CardsWrapper cardsWrapper) {
        mContext = context;
        mCardsWrapper = cardsWrapper;
        mCardsWrapper.setCardsCallBack(this);
    }

    public abstract RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup viewGroup, int itemType);

    public abstract void onBindContentItemViewHolder(RecyclerView.ViewHolder viewHolder, int position);

    public abstract int getContentItemCount();

    public abstract int getContentItemViewType(int position);

    /**
     * @return the number of card rows before the content.
     */
    public int getHeaderItemCount() {
        return mCardIds.size();
    }

    /**
     * @return true if the adapter position is a content row, false for a card.
     */
    public boolean isContentPosition(final int position) {
        return position >= mCardIds.size() && position < getItemCount();
    }

    /**
     * @return the content position of an adapter position.
     */
    public int getContentPositon(final int position) {
        return position - mCardIds.size();
    }

    /**
     * Tells the list that content rows were inserted (content positions).
     */
    public void notifyContentItemRangeInserted(final int positionStart, final int itemCount) {
        notifyItemRangeInserted(mCardIds.size() + positionStart, itemCount);
    }

    /**
     * Tells the list that content rows were removed (content positions).
     */
    public void notifyContentItemRangeRemoved(final int positionStart, final int itemCount) {
        notifyItemRangeRemoved(mCardIds.size() + positionStart, itemCount);
    }

    @Override
    public void onCardAttached(final CardsWrapper wrapper, final long cardId, final boolean changed) {
        if (!mCardIds.contains(cardId)) {
            mCardIds.add(cardId);
            notifyItemInserted(mCardIds.size() - 1);
        }
    }

    @Override
    public void onCardDetached(final CardsWrapper wrapper, final long cardId, final boolean changed) {
        final int index = mCardIds.indexOf(cardId);
        if (index >= 0) {
            mCardIds.remove(index);
            notifyItemRemoved(index);
        }
    }

    @Override
    public int getItemCount() {
        return mCardIds.size() + getContentItemCount();
    }

    @Override
    public int getItemViewType(final int position) {
        return isContentPosition(position) ? getContentItemViewType(getContentPositon(position)) : TYPE_CARD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (viewType == TYPE_CARD) {
            final FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(frame) {
            };
        }
        return onCreateContentItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (isContentPosition(position)) {
            onBindContentItemViewHolder(holder, getContentPositon(position));
            return;
        }
        // The card's own container moves into this row.
        final FrameLayout frame = (FrameLayout) holder.itemView;
        final View card = mCardsWrapper.getCardContainer(mCardIds.get(position));
        frame.removeAllViews();
        if (card != null) {
            if (card.getParent() instanceof ViewGroup) {
                ((ViewGroup) card.getParent()).removeView(card);
            }
            frame.addView(card);
        }
    }
}
