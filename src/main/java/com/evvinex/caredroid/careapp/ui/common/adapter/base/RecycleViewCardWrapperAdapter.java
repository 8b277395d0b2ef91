package com.evvinex.caredroid.careapp.ui.common.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView adapter that shows the cards of a {@link CardsWrapper} around its content: the
 * wrapper's header cards container comes first, then the content items, then its footer cards
 * container. Subclasses work in content positions; adapter positions include the header row.
 */
public abstract class RecycleViewCardWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER_CARDS = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER_CARDS = Integer.MIN_VALUE + 1;

    protected final Context mContext;
    private final CardsWrapper mCardsWrapper;

    public RecycleViewCardWrapperAdapter(final Context context, final CardsWrapper cardsWrapper) {
        mContext = context;
        mCardsWrapper = cardsWrapper;
    }

    public abstract RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup viewGroup, int itemType);

    public abstract void onBindContentItemViewHolder(RecyclerView.ViewHolder viewHolder, int position);

    public abstract int getContentItemCount();

    public abstract int getContentItemViewType(int position);

    /**
     * @return the number of rows before the content: the header cards container.
     */
    public int getHeaderItemCount() {
        return 1;
    }

    public boolean isContentPosition(final int position) {
        return position >= getHeaderItemCount() && position < getHeaderItemCount() + getContentItemCount();
    }

    /**
     * @return the content position of this adapter position.
     */
    public int getContentPositon(final int position) {
        return position - getHeaderItemCount();
    }

    public void notifyContentItemRangeInserted(final int positionStart, final int itemCount) {
        notifyItemRangeInserted(positionStart + getHeaderItemCount(), itemCount);
    }

    public void notifyContentItemRangeRemoved(final int positionStart, final int itemCount) {
        notifyItemRangeRemoved(positionStart + getHeaderItemCount(), itemCount);
    }

    @Override
    public int getItemCount() {
        return getHeaderItemCount() + getContentItemCount() + 1;
    }

    @Override
    public int getItemViewType(final int position) {
        if (position < getHeaderItemCount()) {
            return TYPE_HEADER_CARDS;
        }
        if (isContentPosition(position)) {
            return getContentItemViewType(getContentPositon(position));
        }
        return TYPE_FOOTER_CARDS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (viewType == TYPE_HEADER_CARDS) {
            return new CardsViewHolder(detached(mCardsWrapper.mHeaderCardsContainer));
        }
        if (viewType == TYPE_FOOTER_CARDS) {
            return new CardsViewHolder(detached(mCardsWrapper.mFooterCardsContainer));
        }
        return onCreateContentItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (isContentPosition(position)) {
            onBindContentItemViewHolder(holder, getContentPositon(position));
        }
    }

    /**
     * A cards container is one view: it leaves its former parent before a new holder takes it.
     */
    private static View detached(final View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    private static final class CardsViewHolder extends RecyclerView.ViewHolder {
        CardsViewHolder(final View itemView) {
            super(itemView);
            setIsRecyclable(false);
        }
    }
}
