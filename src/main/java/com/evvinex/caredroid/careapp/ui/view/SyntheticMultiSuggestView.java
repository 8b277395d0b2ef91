package com.evvinex.caredroid.careapp.ui.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.google.InfoSuggestion;

/**
 * View used to display a list of synthetic suggestions
 */
public class SyntheticMultiSuggestView extends LinearLayout implements View.OnClickListener
{

    // ------------------------------------------------------------------------------------------------------------
    // INTERNAL INTERFACE: OnSuggestionSelectedListener
    // ------------------------------------------------------------------------------------------------------------

    /**
     * Interface definition for a callback to be invoked when a suggestion is selected.
     */
    public interface OnSuggestionSelectedListener
    {
        /**
         * Callback method to be invoked when a suggestion is selected.
         *
         * @param info Selected suggestion.
         */
        void onSuggestionSelected(InfoSuggestion info);
    }

    // ------------------------------------------------------------------------------------------------------------
    // MEMBERS
    // ------------------------------------------------------------------------------------------------------------

    /**
     * Suggestions to display.
     */
    private InfoSuggestion[] mInfoSuggestions;

    /**
     * User callback called when one InfoSuggestion is selected.
     */
    private OnSuggestionSelectedListener mListener;

    /**
     * Maximum number of elements displayed.
     */
    private int mShowCount;

    // ------------------------------------------------------------------------------------------------------------
    // CONSTRUCTORS
    // ------------------------------------------------------------------------------------------------------------

    public SyntheticMultiSuggestView(final Context context)
    {
        super(context);
        init();
    }

    public SyntheticMultiSuggestView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public SyntheticMultiSuggestView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    // ------------------------------------------------------------------------------------------------------------
    // LIFECYCLE
    // ------------------------------------------------------------------------------------------------------------

    /**
     * Initialize class for creation.
     */
    private void init()
    {
        setBackgroundColor(Color.WHITE);
        setOrientation(VERTICAL);

        // Animate layout changes of the rows
        LayoutTransition transition = new LayoutTransition();
        transition.enableTransitionType(LayoutTransition.CHANGING);
        setLayoutTransition(transition);
    }

    // ------------------------------------------------------------------------------------------------------------
    // GETTER/SETTER
    // ------------------------------------------------------------------------------------------------------------

    /**
     * Sets the on suggestion selected listener, used to inform about event related to child selection.
     *
     * @param listener
     *            the new on suggestion selected listener
     */
    public void setOnSuggestionSelectedListener(final OnSuggestionSelectedListener listener)
    {
        mListener = listener;
    }

    /**
     * Sets the show count.
     *
     * @param showCount
     *            number of elements to display.
     */
    public void setShowCount(final int showCount)
    {
        mShowCount = showCount;
        bindViews();
    }

    /**
     * Sets the InfoSuggestions, used to display the synthetic suggester.
     *
     * @param infoSuggestions
     *            suggestions to display.
     */
    public void setSuggestions(final InfoSuggestion[] infoSuggestions)
    {
        mInfoSuggestions = infoSuggestions;
        mShowCount = mInfoSuggestions == null ? 0 : mInfoSuggestions.length;
        bindViews();
    }

    /**
     * Sets the InfoSuggestions, used to display the synthetic suggester.
     *
     * @param infoSuggestions
     *            suggestions to display.
     * @param showCount
     *            number of suggestions to display
     */
    public void setSuggestions(final InfoSuggestion[] infoSuggestions, final int showCount)
    {
        mInfoSuggestions = infoSuggestions;
        mShowCount = showCount;
        bindViews();
    }

    // ------------------------------------------------------------------------------------------------------------
    // INTERNALS
    // ------------------------------------------------------------------------------------------------------------

    private void addNewChild()
    {
        // The theme's selectable background gives each row the standard pressed feedback; the
        // array must be recycled after use.
        TypedArray attrs = getContext().obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
        View container = inflate(getContext(), R.layout.view_synthetic_suggestion, null);
        container.setBackground(attrs.getDrawable(0));
        container.setVisibility(View.GONE);
        container.setOnClickListener(this);
        addView(container);
        attrs.recycle();
    }

    /**
     * Called to update rendering of all SuggestionView.
     */
    private void bindViews()
    {
        // Rows shown are capped by both the array length and mShowCount, e.g. 5 suggestions with
        // showCount 3 shows 3; null suggestions give 0.
        final int count = mInfoSuggestions == null ? 0 : Math.min(mInfoSuggestions.length, mShowCount);
        for (int iChild = 0; iChild < count; iChild++)
        {
            // Rows are created lazily and never removed, only hidden, so they are reused on later
            // binds.
            while (iChild >= getChildCount())
            {
                addNewChild();
            }

            // Extract synth container
            View synthViewContainer = getChildAt(iChild);
            InfoSuggestion suggestion = mInfoSuggestions[iChild];
            // A null entry keeps its slot but hides the row, so indexes still match the array in
            // onClick.
            if (suggestion == null)
            {
                synthViewContainer.setVisibility(View.GONE);
            }
            else
            {
                // Update view
                synthViewContainer.setVisibility(View.VISIBLE);
                ((TextView)synthViewContainer.findViewById(R.id.synthetic_contact_card_info_content_name)).setText(suggestion.getName());
                ((TextView)synthViewContainer.findViewById(R.id.synthetic_contact_card_info_content_phone)).setText(suggestion.getPhone());
                ((TextView)synthViewContainer.findViewById(R.id.synthetic_contact_card_info_content_address)).setText(suggestion.getAddress());
            }
        }

        // Hide cards
        for (int iChild = count; iChild < getChildCount(); iChild++)
        {
            View synthViewContainerToHide = getChildAt(iChild);
            synthViewContainerToHide.setVisibility(View.GONE);
        }

        // Update view
        requestLayout();
        invalidate();
    }

    // ------------------------------------------------------------------------------------------------------------
    // IMPLEMENT View.OnClickListener IMPLEMENTATION
    // ------------------------------------------------------------------------------------------------------------

    @Override
    public void onClick(View v)
    {
        int index = indexOfChild(v);
        if (index == -1)
        {
            return;
        }

        // The child index is used directly as the array index, relying on rows and suggestions
        // sharing positions; rows kept hidden are never clickable.
        InfoSuggestion suggestion = mInfoSuggestions[index];
        if (mListener != null && suggestion != null)
        {
            // Broadcast selected suggestion.
            mListener.onSuggestionSelected(suggestion);
        }
    }

}
