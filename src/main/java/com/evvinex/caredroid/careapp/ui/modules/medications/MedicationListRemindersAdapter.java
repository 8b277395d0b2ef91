/*
 * Shows a list of reminder strings as rows, each an icon beside a text. The owner sets the list
 * with setReminders and can hide every icon with setIconVisible. The icon and text colors are
 * fixed in the constructor and applied once when each ViewHolder is created, while the text and
 * the icon visibility are applied on every bind.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link RecyclerView.Adapter} that display the list of medication reminders for a given {@link
 * com.evvinex.caredroid.careapp.model.Medication}
 */
class MedicationListRemindersAdapter extends RecyclerView.Adapter {

    /*
     * ===========================================================================================
     * Static
     * ===========================================================================================
     */

    /**
     * Store the data for each item
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        /*
         * ===========================================================================================
         * Data
         * ===========================================================================================
         */

        /**
         * Text for reminder
         */
        TextView mReminderText;

        /**
         * Icon for reminder
         */
        ImageView mReminderIcon;

        /*
         * ===========================================================================================
         * Constructor
         * ===========================================================================================
         */

        /**
         * Default Constructor
         */
        public ViewHolder(View itemView, @ColorInt int iconColor, @ColorInt int textColor) {
            // Colors are set here, not in onBindViewHolder, because they never change for this
            // adapter, so recycled holders keep them.
            super(itemView);
            mReminderIcon = (ImageView) itemView.findViewById(R.id.list_item_reminder_icon);
            mReminderIcon.setColorFilter(iconColor);
            mReminderText = (TextView) itemView.findViewById(R.id.list_item_reminder_text);
            mReminderText.setTextColor(textColor);
        }
    }

    /*
     * ===========================================================================================
     * Data
     * ===========================================================================================
     */

    /**
     * Inflater for adapter views
     */
    private final LayoutInflater inflater;

    /**
     * List of reminders
     */
    private List<String> reminders = new ArrayList<>();

    /**
     * Whether or not the icon should be visible for any content
     */
    private boolean iconVisible;

    /**
     * Color for the icons
     */
    @ColorInt
    private final int iconColor;

    /**
     * Color for the text
     */
    @ColorInt
    private final int textColor;

    /*
     * ===========================================================================================
     * Constructor
     * ===========================================================================================
     */

    /**
     * Default Constructor
     */
    public MedicationListRemindersAdapter(LayoutInflater inflater, @ColorInt int iconColor, @ColorInt int textColor) {
        this.inflater = inflater;
        this.iconColor = iconColor;
        this.textColor = textColor;
    }

    /*
     * ===========================================================================================
     * Methods
     * ===========================================================================================
     */

    /**
     * Set a new list of reminders
     *
     * @param reminders The new list of reminders
     */
    public final void setReminders(List<String> reminders) {
        // The list is stored as given, not copied, so later changes by the caller show up on the
        // next bind; a null list would make getItemCount throw.
        this.reminders = reminders;
        notifyDataSetChanged();
    }

    /**
     * Set whether or not the icon needs to be visible for views
     */
    final void setIconVisible(boolean visible) {
        // No notify call is made, so rows already bound keep their old icon visibility until they
        // are rebound; calling this before setReminders makes the change show at once.
        iconVisible = visible;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; passing parent
        // still lets the layout's root attributes be resolved.
        View itemView = inflater.inflate(R.layout.list_item_reminder_label, parent, false);

        // Replaces the layout params taken from the XML with full width and content height, so
        // each row spans the list.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(params);

        return new ViewHolder(itemView, iconColor, textColor);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only returns this class's ViewHolder.
        MedicationListRemindersAdapter.ViewHolder holder = (MedicationListRemindersAdapter.ViewHolder) viewHolder;
        holder.mReminderText.setText(reminders.get(position));
        // GONE rather than INVISIBLE, so a hidden icon takes no space in the row.
        holder.mReminderIcon.setVisibility(iconVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // Sets how many rows are bound; an empty list shows no rows.
        return reminders.size();
    }
}
