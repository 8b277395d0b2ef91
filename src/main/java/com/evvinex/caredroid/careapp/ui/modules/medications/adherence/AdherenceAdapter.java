/*
 * Turns a list of AdherenceAdapterItem time slots into list rows. getView inflates a row or reuses
 * one, caches the row's child views in a ViewHolder tag, and then sets each element's text,
 * visibility and click handling from the item's type and flags. Each row's medication list gets
 * its own AdherenceMedsAdapter, which receives this adapter as its listener. As a result, per-dose
 * clicks and the row's take-all and show/hide clicks all pass through the same five
 * AdherenceAdapterListener methods to the listener that was set. Until setListener supplies a real
 * one, the FALLBACK listener absorbs every event, so no null check is needed.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.view.ShowHideCarretTextView;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;
import com.evvinex.caredroid.careapp.utils.DateUtils;

import org.joda.time.DateTime;

import java.util.List;

public class AdherenceAdapter extends BaseAdapter implements AdherenceAdapterListener
{
    // Members ----------------------------------------------------------------------------------------------------- //

    private final Context       mContext;
    /**
     * Label shown as the title of as-directed rows; it is read from resources once in the
     * constructor rather than on each getView.
     */
    private final String        mAsDirectTitle;
    private List<AdherenceAdapterItem> mItems;

    private LayoutInflater                   mLayoutInflater;
    private final CareDroidTheme             mTheme;
    /**
     * Never null: the constructor and setListener store AdherenceAdapterListener.FALLBACK in place
     * of null, so the forwarding methods below can call it directly.
     */
    private AdherenceAdapterListener mListener;


    // Constructor ------------------------------------------------------------------------------------------------- //

    public AdherenceAdapter(Context context, List<AdherenceAdapterItem> items)
    {
        mContext = context;
        mItems = items;
        mAsDirectTitle = mContext.getString(R.string.medication_as_needed);
        mListener = AdherenceAdapterListener.FALLBACK;
        mLayoutInflater = CareDroidTheme.createThemedInflater(mContext);
        mTheme = CareDroidTheme.getInstance();
    }

    // Listener ---------------------------------------------------------------------------------------------------- //

    public void setListener(AdherenceAdapterListener listener)
    {
        // Passing null resets the listener to the no-op FALLBACK instead of storing null, so later
        // forwarded clicks still have a target.
        if (listener != null) {
            mListener = listener;
        } else {
            mListener = AdherenceAdapterListener.FALLBACK;
        }
    }

    // Getters / Setters ------------------------------------------------------------------------------------------- //

    public void setItems(List<AdherenceAdapterItem> items)
    {
        // Only swaps the list reference; the rows on screen change once notifyDataSetChanged is
        // called on this adapter.
        mItems = items;
    }

    public List<AdherenceAdapterItem> getItems()
    {
        return mItems;
    }

    // Adapter overrides ------------------------------------------------------------------------------------------- //

    @Override public int getCount()
    {
        return mItems.size();
    }

    @Override public AdherenceAdapterItem getItem(int position)
    {
        return mItems.get(position);
    }

    @Override public long getItemId(int position)
    {
        AdherenceAdapterItem item = getItem(position);
        // The id is the item's type constant, so every scheduled row reports 1 and every
        // as-directed row reports 2, whatever its position.
        return item.mType;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent)
    {
        final AdherenceAdapterItem item = getItem(position);
        final View rootView;
        ViewHolder vh;
        final DateTime adherenceItemDateTime;

        if (convertView == null) {
            rootView = mLayoutInflater.inflate(R.layout.list_item_adherence_event, parent, false);
        } else {
            rootView = convertView;
        }

        // A recycled row already carries its ViewHolder in the tag, while a freshly inflated row
        // has none, so the findViewById lookups run once per row view.
        vh = (ViewHolder) rootView.getTag();
        if (vh == null) {
            vh = new ViewHolder(rootView);
            rootView.setTag(vh);
        }

        //Default state
        vh.mTakeAllLarge.setOnClickListener(null);
        // The large button's handler was cleared on the line above. Together these clear any
        // handlers a recycled row kept from its previous item, so a row only reacts to take-all
        // when the branch below sets a new handler.
        vh.mTakeAllSmall.setOnClickListener(null);

        // Each branch sets every view it touches, because rows are reused across types. An item
        // whose type matches neither case, such as TYPE_UNDEFINED, keeps whatever the reused row
        // last showed, apart from the cleared take-all handlers.
        switch(item.mType) {
            case (AdherenceAdapterItem.TYPE_SCHEDULED) : {
                // The ISO timestamp is parsed in the item's own zone, so mDateTimeZone must be set
                // for scheduled items. The formatted time is used both as the title and inside the
                // large take-all label.
                adherenceItemDateTime = DateUtils.parseIsoDateTimeInZone(item.mTimestamp, item.mDateTimeZone.toTimeZone());
                String timeText = DateUtils.formatTimeForLocale(mContext, adherenceItemDateTime);

                vh.mNextLabel.setVisibility(item.mIsNext ? View.VISIBLE : View.GONE);
                vh.mTitle.setText(timeText);
                // Clears any compound drawables left on a reused title view.
                vh.mTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null,null);

                // A new meds adapter is built on every bind. Passing mHideTaken lets it leave out
                // taken doses, and passing this routes its clicks back through the forwarding
                // methods below.
                vh.mMeds.setAdapter(new AdherenceMedsAdapter(mContext, mTheme, mLayoutInflater, item, this, item.mHideTaken));

                if (item.mShowTakeAllLarge) {
                    String takeAllTxt = mContext.getString(R.string.list_item_adherence_event_take_all_currentdose_bton, timeText);
                    vh.mTakeAllLarge.setText(takeAllTxt);
                    vh.mTakeAllLarge.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both take-all buttons report the slot's timestamp together with all
                            // of its data points, taken or not; choosing which ones to mark is
                            // left to the listener.
                            onScheduledTakeAllClicked(item.mTimestamp,item.mAdherenceDataPoints);
                        }
                    });
                    vh.mTakeAllContainer.setVisibility(View.VISIBLE);
                } else {
                    vh.mTakeAllContainer.setVisibility(View.GONE);
                }

                if (item.mShowTakeAllSmall) {
                    vh.mTakeAllSmall.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            onScheduledTakeAllClicked(item.mTimestamp,item.mAdherenceDataPoints);
                        }
                    });
                    vh.mTakeAllSmall.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the button's space, so the row layout stays
                    // aligned whether or not the small button shows.
                    vh.mTakeAllSmall.setVisibility(View.INVISIBLE);
                }

                if (item.mShowHideButtonVisible) {
                    vh.mShowHideCarretTextView.setVisibility(View.VISIBLE);
                    // The caret's expanded state is the inverse of mHideTaken: when taken doses
                    // are hidden, the caret is collapsed.
                    if(item.mHideTaken) {
                        vh.mShowHideCarretTextView.setExpanded(false);
                    } else {
                        vh.mShowHideCarretTextView.setExpanded(true);
                    }

                    //Set listener show/hide taken dose
                    vh.mShowHideCarretTextView.setListener(new ShowHideCarretTextView.OnShowHideClickListener() {
                        @Override
                        public void onClicked(View view, boolean isExpanded) {
                            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                            // The caret's isExpanded value is passed unchanged as the listener's
                            // second argument.
                            onShowHideTakenButtonClicked(item.mTimestamp, isExpanded);
                        }
                    });
                } else {
                    // When the button is hidden its listener is dropped too, so a reused row
                    // cannot fire a show/hide event for another slot's timestamp.
                    vh.mShowHideCarretTextView.setVisibility(View.INVISIBLE);
                    vh.mShowHideCarretTextView.setListener(null);
                }

                boolean isFuture = item.isFuture();

                if (isFuture) {
                    vh.mFutureBackground.setVisibility(View.VISIBLE);
                } else {
                    vh.mFutureBackground.setVisibility(View.INVISIBLE);
                }

                //Hide bottom divider right before the first future dose
                //or on the last future time of today
                int isBottomDividerVisible = (item.mIsBeforeFirstFutureDose || (isFuture && item.mIsLastTimestampToday)) ? View.INVISIBLE : View.VISIBLE;
                // Example: a future slot that is the last one today gets INVISIBLE here, and the
                // future-dose bottom divider below becomes VISIBLE in its place. A past slot with
                // neither flag keeps the normal divider.
                vh.mBottomDivider.setVisibility(isBottomDividerVisible);

                //Top divider opens the future section on the next dose
                vh.mFutureDoseTopDivider.setVisibility(item.mIsNext ? View.VISIBLE : View.INVISIBLE);

                //Bottom divider closes the future section on the last future time of today
                int visibilityFutureDoseDivider = item.mIsLastTimestampToday && isFuture ? View.VISIBLE : View.INVISIBLE;
                vh.mFutureDoseBottomDivider.setVisibility(visibilityFutureDoseDivider);

                break;
            }
            case (AdherenceAdapterItem.TYPE_AS_DIRECTED) : {
                vh.mNextLabel.setVisibility(View.GONE);
                vh.mTitle.setText(mAsDirectTitle);

                // As-directed rows always list every dose and ignore mHideTaken.
                vh.mMeds.setAdapter(new AdherenceMedsAdapter(mContext, mTheme, mLayoutInflater, item, this, false));

                vh.mTakeAllContainer.setVisibility(View.GONE);
                vh.mTakeAllSmall.setVisibility(View.GONE);

                //No show/hide taken doses button
                vh.mShowHideCarretTextView.setVisibility(View.INVISIBLE);
                vh.mShowHideCarretTextView.setListener(null);

                //Not a future time: no future background or future dividers
                vh.mFutureBackground.setVisibility(View.INVISIBLE);
                // As-directed rows never get future styling, so the plain bottom divider always
                // shows and both future dividers stay hidden.
                vh.mBottomDivider.setVisibility(View.VISIBLE);
                vh.mFutureDoseTopDivider.setVisibility(View.INVISIBLE);
                vh.mFutureDoseBottomDivider.setVisibility(View.INVISIBLE);

                break;
            }
        }

        return rootView;
    }

    // Click callback ---------------------------------------------------------------------------------------------- //

    @Override public void onScheduledCheckedChanged(AdherenceDataPoint adherenceDataPoint, Medication medication, boolean isChecked)
    {
        // Each of these five methods relays the event to mListener, which is where both the meds
        // adapter's clicks and this row's clicks end up.
        mListener.onScheduledCheckedChanged(adherenceDataPoint, medication, isChecked);
    }

    @Override public void onAsDirectedCheckedChanged(AdherenceDataPoint adherenceDataPoint, Medication medication, boolean isChecked)
    {
        mListener.onAsDirectedCheckedChanged(adherenceDataPoint, medication, isChecked);
    }

    @Override public void onScheduledInfoClicked(String mIsoTimestamp, AdherenceDataPoint adherenceDataPoint, Medication medication)
    {
        mListener.onScheduledInfoClicked(mIsoTimestamp, adherenceDataPoint, medication);
    }

    @Override public void onScheduledTakeAllClicked(String mIsoTimestamp, List<AdherenceDataPoint> points)
    {
        mListener.onScheduledTakeAllClicked(mIsoTimestamp,points);
    }

    @Override public void onShowHideTakenButtonClicked(String mIsoTimestamp, boolean mHideTaken)
    {
        mListener.onShowHideTakenButtonClicked(mIsoTimestamp, mHideTaken);
    }


    // View Holder ------------------------------------------------------------------------------------------------- //

    public static class ViewHolder
    {
        /**
         * Child views of one list_item_adherence_event row, looked up once by id in the
         * constructor and kept in the row's tag for reuse.
         */
        TextView                    mNextLabel;
        TextView                    mTitle;
        StaticListView              mMeds;
        Button                      mTakeAllLarge;
        View                        mTakeAllContainer;
        LinearLayout                mTakeAllSmall;
        ShowHideCarretTextView      mShowHideCarretTextView;
        ImageView                   mFutureBackground;
        View                        mBottomDivider;
        View                        mFutureDoseBottomDivider;
        View                        mFutureDoseTopDivider;


        public ViewHolder(View root)
        {
            mNextLabel = (TextView) root.findViewById(R.id.list_item_adherence_event_next_label);
            mTitle = (TextView) root.findViewById(R.id.list_item_adherence_event_title);
            mMeds = (StaticListView) root.findViewById(R.id.list_item_adherence_event_meds);
            mTakeAllLarge = (Button) root.findViewById(R.id.list_item_adherence_event_take_all_root_bton);
            mTakeAllContainer = root.findViewById(R.id.list_item_adherence_event_take_all_root);
            mShowHideCarretTextView = (ShowHideCarretTextView) root.findViewById(R.id.list_item_adherence_event_show_hide_bton);
            mFutureBackground = (ImageView) root.findViewById(R.id.list_item_adherence_event_future_background);
            mTakeAllSmall = (LinearLayout) root.findViewById(R.id.list_item_adherence_event_take_all_small_bton);
            mBottomDivider = root.findViewById(R.id.list_item_adherence_event_bottom_divider);
            mFutureDoseTopDivider = root.findViewById(R.id.list_item_adherence_event_future_dose_top_divider);
            mFutureDoseBottomDivider = root.findViewById(R.id.list_item_adherence_event_future_dose_bottom_divider);
        }
    }
}
