/*
 * Builds the rows of a medication adherence list for a StaticListView. Each row shows a
 * medication's name, a caption and a tinted checkbox, and how it looks and behaves depends on the
 * item's type: 1 for scheduled, 2 for as directed. The constructor resolves theme colours,
 * dimensions and tints once. getView then inflates or reuses a row, attaches a ViewHolder through
 * a view tag, clears its listeners, rebinds the row's state, and reattaches listeners only where
 * the row is interactive. ViewHolder forwards checkbox and info button events to an
 * AdherenceAdapterListener held by a weak reference, and branches on the same item type.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v4.widget.CompoundButtonCompat;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.view.PaddingTouchDelegate;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.StringExt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Each instance renders the medications of one AdherenceAdapterItem, and every row shares that
 * item's type, date and missed state.
 */
class AdherenceMedsAdapter extends StaticListView.Adapter {

    ///////////////////////////////////////////////////////////////////////////
    // Constants
    ///////////////////////////////////////////////////////////////////////////

    private final String separator;

    /**
     * Vertical extent of the checkbox touch area; it is also used as the default padding resource.
     */
    private final int normalPadding;

    // Touch area extension for the checkbox
    private final int panelOffset;
    /**
     * Handed to PaddingTouchDelegate for each newly created row; built once in the constructor
     * from panelOffset and normalPadding.
     */
    private Rect touchArea;

    private final AdherenceAdapterListener listener;

    /**
     * ColorStateList matches entries in order: the first entry needs state_checked and the empty
     * set matches every other state. checkTint and asDirectedTint use one colour for both states,
     * so only missedTint changes colour when the box is ticked.
     */
    private final ColorStateList checkTint;
    private final ColorStateList asDirectedTint;
    private final ColorStateList missedTint;

    ///////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////

    private AdherenceAdapterItem item;

    // UI Components
    private Resources resources;
    private LayoutInflater inflater;
    private int checkedColor;
    private int textColor;
    private int asDirectedColor;
    private int missedColor;

    ///////////////////////////////////////////////////////////////////////////
    // Constructor, Getters, Setters
    ///////////////////////////////////////////////////////////////////////////

    /**
     * @param missed if true only the missed medications are listed, all medications otherwise
     */
    AdherenceMedsAdapter(Context context, CareDroidTheme theme, LayoutInflater inflater,
                         AdherenceAdapterItem item, AdherenceAdapterListener listener, final boolean missed) {
        // The missed flag only chooses which list backs the adapter, the missed subset or all
        // medications; rows are rendered the same either way.
        super(missed ? item.getMissedMedications() : item.mMedications);
        this.item = item;
        this.listener = listener;
        this.resources = context.getResources();
        this.inflater = inflater;
        this.checkedColor = theme.getPrimaryColor();
        this.asDirectedColor = theme.getAccentColor();
        this.missedColor = theme.getReportColor();
        this.textColor = resources.getColor(android.R.color.black);
        this.separator = resources.getString(R.string.list_item_adherence_med_dot_separator);

        this.normalPadding = resources.getDimensionPixelSize(R.dimen.default_padding_normal);

        this.panelOffset = resources.getDimensionPixelSize(R.dimen.camera_roll_panel_offset);
        // Width comes from panelOffset and height from normalPadding, in pixels.
        this.touchArea = new Rect(0, 0, panelOffset, normalPadding);

        this.checkTint = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                new int[]{checkedColor, checkedColor}
        );
        this.asDirectedTint = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                new int[]{asDirectedColor, asDirectedColor}
        );
        // Unchecked boxes show missedColor and checked ones show checkedColor, so ticking a missed
        // dose turns its box back to the normal colour.
        this.missedTint = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                new int[]{checkedColor, missedColor}
        );
    }

    ///////////////////////////////////////////////////////////////////////////
    // Implements StaticListView.Adapter
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public View getView(Context context, View convertView, ViewGroup container, Object dataItem) {
        final Medication medication = (Medication) dataItem;
        final View view;
        if (convertView == null) {
            // Inflated with attachToRoot false because StaticListView adds the returned view
            // itself.
            view = inflater.inflate(R.layout.list_item_adherence_med, container, false);
        } else {
            view = convertView;
        }

        final ViewHolder holder;
        // The holder is cached under R.id.list_item_holder. The touch delegate is installed only
        // when the holder is created, so a reused view never gets a second delegate.
        if (view.getTag(R.id.list_item_holder) == null) {
            holder = new ViewHolder(view, listener);
            view.setTag(R.id.list_item_holder, holder);

            PaddingTouchDelegate.setupDelegate(holder.mContainer, holder.mCheckbox, touchArea);
        } else {
            holder = (ViewHolder) view.getTag(R.id.list_item_holder);
        }

        // remove listeners
        holder.mCheckbox.setOnCheckedChangeListener(null);
        holder.mInfoButton.setOnClickListener(null);
        // Reset because a scheduled future row hides the checkbox, and a reused view would
        // otherwise keep it hidden.
        holder.mCheckbox.setVisibility(View.VISIBLE);

        // reset holder datas
        holder.mMedication = medication;
        holder.mItem = item;
        // Looked up by medication id. Case 1 uses it without a null check, so scheduled items need
        // an entry for each listed medication.
        holder.mAdherenceDataPoint = item.mAdherenceDataPointMap.get(medication.getId());

        // Common datas
        int medicationNameColor = textColor;

        ColorStateList checkBoxColorStateList = checkTint;
        String qtyUnitLabel = null;
        // set specific display for different types of adherence data
        switch (item.mType) {
            // scheduled item
            case 1:
                AdherenceDataPoint adherenceDataPoint = holder.mAdherenceDataPoint;

                // Controls three things below: whether the info button gets a listener, whether it
                // is visible, and whether the checkbox is hidden.
                boolean isFuture = DateUtils.isFuture(item.getDateTime());

                // checkbox state
                holder.mCheckbox.setChecked(adherenceDataPoint.isTaken());
                // Attached only after setChecked, so the initial state is not reported to the
                // listener as a user change.
                holder.mCheckbox.setOnCheckedChangeListener(holder);

                // info button
                if (!isFuture) {
                    holder.mInfoButton.setOnClickListener(holder);
                }
                boolean isChecked = holder.mCheckbox.isChecked();
                // Visible only when the dose is taken and not in the future. A taken dose at a
                // past time shows the button; an untaken one, or any future one, leaves it
                // invisible but still taking space.
                holder.mInfoButton.setVisibility(isChecked && !isFuture ? View.VISIBLE : View.INVISIBLE);

                if (adherenceDataPoint.mAsDirected) {
                    holder.mAsDirectedLabel.setVisibility(View.VISIBLE);
                } else {
                    holder.mAsDirectedLabel.setVisibility(View.GONE);
                    // only check for missed time on scheduled items
                    if (item.isMissedTime()) {
                        if (!adherenceDataPoint.isTaken()) {
                            medicationNameColor = missedColor;
                        }
                        checkBoxColorStateList = missedTint;
                    }
                }

                // caption
                if (isChecked && !TextUtils.isEmpty(adherenceDataPoint.mQuantity)) {
                    final String qty = adherenceDataPoint.getQuantity();
                    final String unit;

                    if (!TextUtils.isEmpty(adherenceDataPoint.mUnit)) {
                        // look up the plurals resource named after the unit
                        final int unitQuantityId = resources.getIdentifier(adherenceDataPoint.mUnit,
                                "plurals", context.getPackageName());

                        // apply the plural matching the rounded quantity
                        final Float qtyFloat = Float.valueOf(qty);
                        // Adding .49 before rounding takes any fraction of about .01 or more up to
                        // the next whole number. For example 1.2 gives 1.69 and rounds to 2, so
                        // the plural form is used, while 1.0 gives 1.49 and rounds to 1. The
                        // plurals resource must be named exactly as mUnit, and qty must parse as a
                        // float.
                        unit = resources.getQuantityString(unitQuantityId, Math.round(qtyFloat + .49f))
                                // make sure quantity unit string is lowercase
                                .toLowerCase();
                    } else {
                        // no unit
                        unit = "";
                    }

                    // set the compound string
                    qtyUnitLabel = context.getString(R.string.list_item_adherence_med_took_quantity, qty, unit);
                }

                // if scheduled item is in the future, hidden checkbox and don't allow user to take the med
                if (isFuture) {
                    // Removes the listener attached above, so a future dose can't be ticked.
                    // INVISIBLE keeps the checkbox's space, so row layout stays aligned.
                    holder.mCheckbox.setOnCheckedChangeListener(null);
                    holder.mCheckbox.setVisibility(View.INVISIBLE);
                }
                break;

            // If type is As Directed, then:
            // 1 - hide info button
            // 2 - hide the as directed label
            // 3 - use As Directed colours
            case 2:
                holder.mAsDirectedLabel.setVisibility(View.GONE);
                // Always set unchecked. onCheckedChanged resets the box after every tick, so an as
                // directed row never stays checked.
                holder.mCheckbox.setChecked(false);
                holder.mCheckbox.setOnCheckedChangeListener(holder);
                holder.mInfoButton.setVisibility(View.INVISIBLE);
                checkBoxColorStateList = asDirectedTint;
                break;

            // Other types attach no listeners and keep checkTint and the plain text colour.
            default:
                break;
        }

        // Applied after the switch, so each type's choice of tint and name colour takes effect in
        // one place.
        CompoundButtonCompat.setButtonTintList(holder.mCheckbox, checkBoxColorStateList);
        holder.mMedicationName.setTextColor(medicationNameColor);
        holder.mMedicationName.setText(medication.getName());

        // set caption; can be hidden
        String dosage = medication.getDosage();
        String frequency = medication.getFrequency();

        // The caption is hidden only when dosage, frequency and the quantity label are all empty.
        // For example, with a dosage and a quantity label but no frequency, the caption joins the
        // two present parts with one separator, and the empty frequency adds no extra separator.
        if (TextUtils.isEmpty(dosage) && TextUtils.isEmpty(frequency)
                && TextUtils.isEmpty(qtyUnitLabel)) {
            holder.mCaption.setVisibility(View.GONE);
        } else {
            // set the list of fields to be displayed in the caption field
            List<String> filteredCaptionFields = new ArrayList<String>();

            if (!TextUtils.isEmpty(dosage)) {
                filteredCaptionFields.add(dosage);
            }
            if (!TextUtils.isEmpty(frequency)) {
                filteredCaptionFields.add(frequency);
            }
            if (!TextUtils.isEmpty(qtyUnitLabel)) {
                filteredCaptionFields.add(qtyUnitLabel);
            }

            // build the caption string
            final String caption = StringExt.join(
                    filteredCaptionFields.iterator(), separator);

            holder.mCaption.setVisibility(View.VISIBLE);
            holder.mCaption.setText(caption);
        }
        return view;
    }

    ///////////////////////////////////////////////////////////////////////////
    // View Holder
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Holds the views of a medication row and forwards its events to the listener
     */
    public static class ViewHolder implements View.OnClickListener,
            CompoundButton.OnCheckedChangeListener {
        /**
         * ViewHolder keeps a row's views and the data it currently shows, and handles that row's
         * checkbox and info button events itself.
         */
        public CheckBox mCheckbox;

        public TextView mMedicationName;

        public TextView mCaption;

        public ImageButton mInfoButton;

        public View mAsDirectedLabel;

        public View mContainer;

        /**
         * These data fields are overwritten on each getView, so events always report the
         * medication the row currently shows.
         */
        public Medication mMedication;

        public AdherenceDataPoint mAdherenceDataPoint;

        public AdherenceAdapterItem mItem;

        /**
         * Held weakly so rows do not keep the listener alive; once it has been collected, events
         * are dropped silently.
         */
        private WeakReference<AdherenceAdapterListener> mListenerRef;

        public ViewHolder(View rootView, AdherenceAdapterListener listener) {
            // The container is the parent view whose touch delegate widens the checkbox's hit
            // area.
            mContainer = ButterKnife.findById(rootView, R.id.adherence_med_details_container);

            mCheckbox = ButterKnife.findById(rootView, R.id.adherence_med_checkbox);
            mMedicationName = ButterKnife.findById(rootView, R.id.adherence_med_name);
            mCaption = ButterKnife.findById(rootView, R.id.adherence_med_caption);
            mInfoButton = ButterKnife.findById(rootView, R.id.adherence_med_info);
            mAsDirectedLabel = ButterKnife.findById(rootView, R.id.adherence_meds_as_directed_label_container);


            mListenerRef = new WeakReference<AdherenceAdapterListener>(listener);
        }

        ///////////////////////////////////////////////////////////////////////////
        // Implements View.OnClickListener
        ///////////////////////////////////////////////////////////////////////////

        @Override
        public void onClick(View v) {
            // Only scheduled rows that are not in the future get this listener, so the callback
            // always carries a scheduled item's timestamp.
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            AdherenceAdapterListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onScheduledInfoClicked(mItem.mTimestamp, mAdherenceDataPoint, mMedication);
            }
        }

        ///////////////////////////////////////////////////////////////////////////
        // Implements CompoundButton.OnCheckedChangeListener
        ///////////////////////////////////////////////////////////////////////////

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AdherenceAdapterListener listener = mListenerRef.get();
            // Branches on the type of the item shared by the adapter, matching the cases in
            // getView.
            switch (mItem.mType) {
                // scheduled item
                case 1:
                    // Repeats the visibility rule from getView without the future check, because
                    // future rows never have this listener attached.
                    mInfoButton.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                    mInfoButton.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                    // Scheduled rows for as directed data points report through the as directed
                    // callback and pass their data point along, while plain scheduled doses use
                    // the scheduled callback.
                    if (mAdherenceDataPoint.mAsDirected) {
                        if (listener != null) {
                            listener.onAsDirectedCheckedChanged(mAdherenceDataPoint, mMedication, isChecked);
                        }
                    } else {
                        if (listener != null) {
                            listener.onScheduledCheckedChanged(mAdherenceDataPoint, mMedication, isChecked);
                        }
                    }
                    break;

                // as directed item
                case 2:
                    // The box is reset at once, so as directed rows never stay checked. Resetting
                    // calls this method again with isChecked false, which leaves this case at once
                    // without reporting.
                    if (!isChecked) {
                        break;
                    }
                    buttonView.setChecked(false);
                    if (listener != null) {
                        // Passes no data point, and passes true whatever the box showed, because
                        // each tick on an as directed row counts as one new intake.
                        listener.onAsDirectedCheckedChanged(null, mMedication, true);
                    }

                    break;

                default:
                    // nothing
                    break;
            }
        }
    }
}
