/*
 * Shows place suggestions as rows with a name and a phone number, and tracks which row's action
 * area is expanded. Row taps go to a row listener, and the previously expanded row is then
 * refreshed. Taps on a row's action container go to an accept listener, which receives the row's
 * layout position. mCurrentlyExpanded and mPreviouslyExpanded hold the expansion state:
 * toggleExpansion updates them, and handleRowExpansion and retainViewState read them to set action
 * visibility.
 */
package com.evvinex.caredroid.careapp.ui.modules.contactsmap;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.service.api.GooglePlacesApi.PlaceResult;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.RecyclerViewBaseAdapter;

public class ContactSuggestionAdapter extends RecyclerViewBaseAdapter<PlaceResult, ContactSuggestionAdapter.ViewHolder> {

    private final static String TAG = ContactSuggestionAdapter.class.getSimpleName();
    private static final int COLLAPSED = -1;
    private static final int DEFAULT_VISIBILITY = View.VISIBLE;
    /**
     * This listener is static, so it is shared by every instance of this adapter and the most
     * recently set listener wins; the same holds for mOnRowClickListener.
     */
    private static OnSuggestionAcceptListener mAcceptContactListener;
    private final static int TAG_POSITION = 1;
    static RecyclerViewBaseAdapter.OnRowItemClick<PlaceResult> mOnRowClickListener;
    private ViewHolder holder;
    /**
     * Layout position of the row whose actions are shown, or COLLAPSED (-1) when none is; each
     * bind compares against it.
     */
    public int mCurrentlyExpanded = COLLAPSED;
    public View mPreviouslyExpandedView;
    public int mPreviouslyExpanded = COLLAPSED;

    public ContactSuggestionAdapter(final int layout) {
        super();
        setView(layout);
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = CareDroidTheme.createThemedInflater(parent.getContext());
        final View view = inflater.inflate(mLayout, parent, false);
        holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Visibility is reapplied first because a recycled holder may still show the state set for
        // a different position.
        holder.retainViewState();
        final PlaceResult suggestion = getItem(position);
        if (suggestion == null) {
            throw new IllegalStateException("suggestion was null");
        }
        holder.name.setText(suggestion.name);
        holder.phone.setText(suggestion.phoneNumber);
    }

    public void setOnClickAcceptListener(final OnSuggestionAcceptListener listener) {
        mAcceptContactListener = listener;
    }

    @Override
    public void setOnrowItemClickListener(final RecyclerViewBaseAdapter.OnRowItemClick<PlaceResult> listener) {
        mOnRowClickListener = listener;
    }

    /**
     * Toggles the state for position, hides the previously expanded view if there is one, then
     * shows this row's actions if it is now expanded or isSwipable is true. Example: row 2 is open
     * and row 5 is tapped, so previous becomes 2 and is hidden, and current becomes 5 and is
     * shown. Tapping 5 again sets both to -1 and hides only row 5.
     */
    protected void handleRowExpansion(final View expandedView, final int position, final boolean expand, final boolean isSwipable) {
        boolean isExpanded = toggleExpansion(position);

        if (mPreviouslyExpanded != COLLAPSED) {
            new StringBuilder("Collapse Previous in position : ").append(mPreviouslyExpanded).append(" tag position: ")
                    .append(mPreviouslyExpandedView.getTag());
            // This relies on mPreviouslyExpandedView having been stored by the earlier
            // expandOrCollapseActions call.
            expandOrCollapseActions(mPreviouslyExpandedView, mPreviouslyExpanded, false, false);
        }
        expandOrCollapseActions(expandedView, position, isExpanded || isSwipable, false);
    }

    /**
     * For the list container, only its child at index 1 is toggled; any other view has its own
     * visibility toggled. In both cases the view is remembered and tagged with its position.
     */
    private void expandOrCollapseActions(final View expandedView, final int position, final boolean expand, final boolean isSwipable) {
        if (expandedView.getId() == R.id.list_item_contacts_map_container) {
            final ViewGroup expandableView = (LinearLayout) expandedView;
            View action = expandableView.getChildAt(1);
            if (null != action) {
                action.setVisibility(expand ? View.VISIBLE : View.GONE);
            }
        } else {
            expandedView.setVisibility(expand ? View.VISIBLE : View.GONE);
        }
        mPreviouslyExpandedView = expandedView;
        mPreviouslyExpandedView.setTag(position);
    }


    /**
     * Expand only the selected view, which is stupidly complicated in the recycler view API.
     * Also collapse any previously expanded view.
     * call this within onClicked.
     */
    private boolean toggleExpansion(final int position) {
        boolean isExpanded;
        // Tapping the open row clears both indexes, so handleRowExpansion skips its separate
        // collapse step.
        if (position == mCurrentlyExpanded) {
            isExpanded = false;
            mPreviouslyExpanded = COLLAPSED;
            mCurrentlyExpanded = mPreviouslyExpanded;
        } else {
            isExpanded = true;
            mPreviouslyExpanded = mCurrentlyExpanded;
            mCurrentlyExpanded = position;
        }
        return isExpanded;
    }

    private boolean isExpanded(final int position) {
        return (mCurrentlyExpanded == position);
    }


    /**
     * An inner class, so its listeners can read the adapter's expansion fields and call
     * notifyItemChanged.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private View container;
        private LinearLayout actions;
        private TextView phone;
        private LinearLayout actionContainer;

        public ViewHolder(final View itemView) {
            super(itemView);
            // mOnClickListener is already assigned here, because field initializers run right
            // after super() and before the rest of the constructor.
            itemView.setOnClickListener(mOnClickListener);
            container = ButterKnife.findById(itemView, R.id.contact_suggestion_row);
            name = ButterKnife.findById(itemView, R.id.synthetic_contact_card_info_content_name);
            phone = ButterKnife.findById(itemView, R.id.synthetic_contact_card_info_content_phone);
            actionContainer = ButterKnife.findById(itemView, R.id.list_item_contacts_map_container);
            actions = ButterKnife.findById(itemView, R.id.contact_suggestions_action_container);
            // Hooks up the @OnClick handler below for the action container.
            ButterKnife.bind(this, itemView);
        }

        @OnClick(value = R.id.contact_suggestions_action_container)
        public void onSuggestAcceptClick() {
            new StringBuilder("onSuggestAcceptClick: ").append(getLayoutPosition());
            // There is no null check, so an accept listener must be set before any click.
            mAcceptContactListener.onSuggestionAccepted(getLayoutPosition());
        }

        public void retainViewState() {
            if (actions != null) {
                boolean expanded = (getLayoutPosition() == mCurrentlyExpanded);
                actions.setVisibility(expanded ? View.VISIBLE : View.GONE);
            }
        }

        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (null != mOnRowClickListener) {
                    mOnRowClickListener.onRowItemClick(view, getLayoutPosition());
                    // This runs after the row listener, so mPreviouslyExpanded reflects any toggle
                    // that listener made. Rebinding that row lets retainViewState hide its
                    // actions.
                    notifyItemChanged(mPreviouslyExpanded);
                }
            }
        };

    }
}
