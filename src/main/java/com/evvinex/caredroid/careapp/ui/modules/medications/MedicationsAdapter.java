/*
 * Shows one person's medications as a RecyclerView list of cards, with headers and a collapsible
 * section of inactive medications. A MedicationsPostProcessor turns the loaded Medication rows
 * into a flat list of Item objects in a fixed order: pharmacy-managed active medications, an
 * optional link header, the other active medications, then the inactive header. swapResult
 * installs that list, and the bind methods draw each Item according to its view type. Each Item
 * also carries its own divider and spacing data, which the two item decorations read back through
 * the listener methods. Toggling the inactive header splices that header's stored children into or
 * out of the live list.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.MedicationReminderList;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.model.dao.SettingsDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.RecycleViewCardWrapperAdapter;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.ExpandedReminder;
import com.evvinex.caredroid.careapp.ui.modules.common.PharmacyRefillLoader;
import com.evvinex.caredroid.careapp.ui.modules.flow.FlowResolver;
import com.evvinex.caredroid.careapp.ui.view.ExtRecyclerView;
import com.evvinex.caredroid.careapp.ui.view.ShowHideCarretTextView;
import com.evvinex.caredroid.careapp.ui.view.decorations.DividerItemDecoration;
import com.evvinex.caredroid.careapp.ui.view.decorations.SpaceItemDecoration;
import com.evvinex.caredroid.careapp.utils.StringExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Acts as its own listener for the inactive header's show/hide toggle and for both item
 * decorations, so all three read from or change the same mItems list.
 */
public class MedicationsAdapter extends RecycleViewCardWrapperAdapter
                                implements AdapterExt, ShowHideCarretTextView.OnShowHideClickListener,
                                           DividerItemDecoration.Listener, SpaceItemDecoration.Listener {
    /**
     * Read only when reporting analytics, to tell whether the module is showing everyone's data.
     */
    private final Uri mUri;
    private final LayoutInflater mInflater;
    /**
     * The flat list that drives the adapter; swapResult replaces it, and onClicked inserts and
     * removes the inactive children in place. It can hold fewer entries than the post processor
     * built while the inactive section is collapsed.
     */
    private List<Item> mItems;
    /**
     * One listener is shared by every medication row and by the header link; rows put their
     * ExpandedReminder in the list_item_value tag, and links put their Uri there, so the listener
     * can tell what was clicked.
     */
    private View.OnClickListener mOnClickListener;
    /**
     * Used only to scroll to the newly revealed inactive rows after the section expands.
     */
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Built once here; callers get the list from getItemDecorations and attach it to the
     * RecyclerView.
     */
    private List<RecyclerView.ItemDecoration> mItemDecorations;
    private final String mAsNeededText;
    private final int mPadding;
    private final int mCzGrey700;
    private final int mCzGrey500;
    private final int mCzColorReport;
    /**
     * Two separate warning icons: one tinted with the report color for active medications and one
     * tinted grey for inactive ones.
     */
    private Drawable mWarningDrawable;
    private Drawable mWarningDrawableGrey;

    /**
     * Separate pools for the nested reminder lists of active and inactive rows, so reminder views
     * are reused only among rows of the same kind, which share the same text colors.
     */
    private RecyclerView.RecycledViewPool mActiveRemindersViewPool = new RecyclerView.RecycledViewPool();
    private RecyclerView.RecycledViewPool mInactiveRemindersViewPool = new RecyclerView.RecycledViewPool();

    public MedicationsAdapter(Context context, CardsWrapper cardsWrapper, Uri uri, RecyclerView.LayoutManager layoutManager, View.OnClickListener onClickListener) {
        super(context, cardsWrapper);
        mUri = uri;
        mItems = new ArrayList<>();
        mOnClickListener = onClickListener;

        mInflater = CareDroidTheme.createThemedInflater(mContext);
        Resources res = context.getResources();
        mAsNeededText = res.getString(R.string.medication_as_needed); 
        mPadding = res.getDimensionPixelSize(R.dimen.default_margin_small);
        mCzGrey700 = res.getColor(R.color.grey_700);
        mCzGrey500 = res.getColor(R.color.grey_500);
        mCzColorReport = CareDroidTheme.getInstance().getReportColor();

        // mutate() gives each copy its own state, so tinting one copy does not recolor the other
        // or other users of the same resource.
        mWarningDrawable = ContextCompat.getDrawable(context, R.drawable.ic_alert_warning).mutate();
        mWarningDrawableGrey = ContextCompat.getDrawable(context, R.drawable.ic_alert_warning).mutate();
        DrawableCompat.setTint(mWarningDrawable, mCzColorReport);
        DrawableCompat.setTint(mWarningDrawableGrey, mCzGrey500);

        // Both decorations call back into this adapter, which answers from the per-item fields in
        // Item.
        DividerItemDecoration divider = DividerItemDecoration.builder(context)
                                                             .direction(1)
                                                             .listener(this)
                                                             .build();
        SpaceItemDecoration space = new SpaceItemDecoration(this);

        mLayoutManager = layoutManager;

        mItemDecorations = new ArrayList<>();
        mItemDecorations.add(divider);
        mItemDecorations.add(space);
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller show up in the adapter.
     */
    public List<Item> getItems() {
        return mItems;
    }

    /**
     * Each medication view type gets its own reminders adapter in its colors, along with the pool
     * for that type. Any per-type styling done here stays with the holder, because the holder is
     * only reused for the same view type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup viewGroup, int itemType) {
        RecyclerView.ViewHolder holder = null;
        switch (itemType) {
            case Item.TYPE_ACTIVE_MEDICATION : {
                holder = new MedicationViewHolder(
                        mInflater.inflate(R.layout.list_item_medication, viewGroup, false),
                        new MedicationListRemindersAdapter(mInflater, mCzGrey700, mCzGrey700),
                        mAsNeededText,
                        mActiveRemindersViewPool
                );
                // The row's tag is set at bind time, so the shared listener can read which
                // medication was clicked.
                holder.itemView.setOnClickListener(mOnClickListener);
                MedicationViewHolder typedHolder = (MedicationViewHolder) holder;
                // Hidden here as a starting state; onBindContentItemViewHolder still sets this
                // view's visibility from the medication's inactivation reason.
                typedHolder.inactivationReasonView.setVisibility(View.GONE);
                break;
            }

            case Item.TYPE_INACTIVE_MEDICATION : {
                holder = new MedicationViewHolder(
                        mInflater.inflate(R.layout.list_item_medication, viewGroup, false),
                        new MedicationListRemindersAdapter(mInflater, mCzGrey500, mCzGrey500),
                        mAsNeededText,
                        mInactiveRemindersViewPool
                );
                holder.itemView.setOnClickListener(mOnClickListener);
                MedicationViewHolder typedHolder = (MedicationViewHolder) holder;
                // Inactive rows use the grey name and extra vertical padding, and never show the
                // reminders list. The bind step also hides the list, because isReallyActive is
                // false for this type.
                typedHolder.nameView.setTextColor(mCzGrey500);
                typedHolder.nameView.setPadding(0, mPadding, 0, mPadding);
                typedHolder.remindersContainer.setVisibility(View.GONE);
                break;
            }

            case Item.TYPE_HEADER : {
                holder = new HeaderViewHolder(mInflater.inflate(R.layout.list_item_medication_header, viewGroup, false));
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                // Only the link is clickable; the Uri it opens is placed in its tag during bind.
                headerHolder.linkView.setOnClickListener(mOnClickListener);
                break;
            }

            case Item.TYPE_INACTIVE_HEADER : {
                // The adapter is passed in as the toggle listener, so show/hide clicks arrive in
                // onClicked.
                holder = new InactiveHeaderViewHolder(mInflater.inflate(R.layout.list_item_medication_inactive_header, viewGroup, false), this);
                break;
            }
        }
        // Stays null for any type not listed above, including the -1 that getContentItemViewType
        // returns for an unknown Item subclass.
        return holder;
    }

    /**
     * The position here indexes mItems directly. Every branch resets each view it touches, because
     * holders are recycled between rows.
     */
    @Override
    public void onBindContentItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (mItems != null) {
            switch (getContentItemViewType(position)) {
                case Item.TYPE_ACTIVE_MEDICATION :
                case Item.TYPE_INACTIVE_MEDICATION : {
                    MedicationItem item = (MedicationItem) mItems.get(position);
                    MedicationViewHolder holder = (MedicationViewHolder) viewHolder;
                    ExpandedReminder<Medication> medicationExpandedReminder = item.mMedicationExpandedReminder;
                    Medication medication = medicationExpandedReminder.mParent;

                    // Gives the shared click listener the full ExpandedReminder, not just the
                    // Medication.
                    holder.itemView.setTag(R.id.list_item_value, medicationExpandedReminder);

                    String dosage = medication.getDosage();
                    // The dosage is appended with a space only when it is present; for example
                    // "Aspirin" with dosage "100 mg" becomes "Aspirin 100 mg", and with no dosage
                    // it stays "Aspirin".
                    String name = medication.getName() + (!TextUtils.isEmpty(dosage) ? " " + dosage : "");
                    holder.nameView.setText(name);

                    //Show warning drawable if allergic or not effective or expired
                    Boolean allergic = StringExt.toBooleanOrNull(medication.getAllergic());
                    Boolean effective = StringExt.toBooleanOrNull(medication.getEffective());
                    boolean expired = medication.isExpired();
                    Drawable warningDrawable = null;
                    // The flags are parsed as nullable Booleans, so only an explicit true for
                    // allergic or an explicit false for effective triggers the warning. An
                    // unparsable or missing value counts as unknown and shows nothing.
                    if (Boolean.TRUE.equals(allergic) || Boolean.FALSE.equals(effective) || expired) {
                        // The icon color follows the same active test as the view type, so
                        // warnings on inactive rows are grey.
                        warningDrawable = medication.isReallyActive() ? mWarningDrawable : mWarningDrawableGrey;
                    }
                    // Passing null clears any icon left over from a recycled row.
                    holder.nameView.setCompoundDrawablesWithIntrinsicBounds(warningDrawable, null, null, null);

                    //Show synthetic icon if needed
                    holder.syntheticView.setVisibility(MedicationUtils.needConfirmMedication(medication) ? View.VISIBLE : View.GONE);

                    // Reminders appear only for active medications whose mShowMedReminders flag is
                    // set; otherwise the whole nested list is hidden.
                    if (medication.isReallyActive() && medication.mShowMedReminders) {
                        // The holder reuses one label list. When there are no reminders, or every
                        // reminder is marked deleted, one "as needed" label is shown without an
                        // icon. Otherwise the keys of the consolidated reminder map become the
                        // labels, one line per key.
                        holder.reminderLabels.clear();
                        //Show reminders
                        if (isReminderListIsEmpty(medicationExpandedReminder.mParent.getReminders())) {
                            holder.reminderLabels.add(holder.asNeededText);
                            holder.remindersAdapter.setIconVisible(false);
                        } else {
                            holder.reminderLabels.addAll(medicationExpandedReminder.mConsolidatedFormattedReminders.keySet());
                            holder.remindersAdapter.setIconVisible(true);
                        }
                        // Hands over the holder's own list object, which is cleared and refilled
                        // on the next bind.
                        holder.remindersAdapter.setReminders(holder.reminderLabels);

                        holder.remindersContainer.setVisibility(View.VISIBLE);
                    } else {
                        holder.remindersContainer.setVisibility(View.GONE);
                    }

                    //Display pharmacy status
                    if (!TextUtils.isEmpty(medication.mStatusLabel)) {
                        // The pharmacy status line and the inactivation reason each appear only
                        // when their text is non-empty.
                        holder.pharmStatusView.setText(medication.mStatusLabel);
                        holder.pharmStatusView.setVisibility(View.VISIBLE);
                    } else {
                        holder.pharmStatusView.setVisibility(View.GONE);
                    }

                    //Display reason of inactivation if any
                    if (!TextUtils.isEmpty(medication.mInactivationReason)) {
                        holder.inactivationReasonView.setText(medication.mInactivationReason);
                        holder.inactivationReasonView.setVisibility(View.VISIBLE);
                    } else {
                        holder.inactivationReasonView.setVisibility(View.GONE);
                    }

                    // Both status views are hidden first, so only unsynced medications (new or
                    // dirty) show them again below.
                    holder.statusMessageView.setVisibility(View.GONE);
                    holder.statusView.setVisibility(View.GONE);

                    //Display pending synchronisation status if any
                    if (medication.isNew() || medication.isDirty()) {
                        holder.statusMessageView.setVisibility(View.GONE);
                        // A pending change with no REST status gets a grey bar and no message; a
                        // change that has a REST status gets the report-colored bar and its error
                        // text.
                        if (medication.getRestStatus() == null) {
                            holder.statusView.setBackgroundColor(mCzGrey500);
                        } else {
                            holder.statusMessageView.setVisibility(View.VISIBLE);
                            holder.statusMessageView.setText(medication.getRestStatus().getErrorsAsString());
                            holder.statusView.setBackgroundColor(mCzColorReport);
                        }
                        holder.statusView.setVisibility(View.VISIBLE);
                    }
                    break;
                }

                case Item.TYPE_HEADER : {
                    HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
                    HeaderItem item = (HeaderItem) mItems.get(position);
                    holder.titleView.setText(item.mTitle);
                    holder.titleView.setTextColor(item.mTitleColor);
                    holder.linkView.setText(item.mLinkText);
                    // The link Uri can be null when the make-offer Uri could not be built; the
                    // link is still shown as long as its text is set.
                    holder.linkView.setTag(R.id.list_item_value, item.mLinkUri);
                    holder.linkView.setVisibility(TextUtils.isEmpty(item.mLinkText) ? View.GONE : View.VISIBLE);
                    break;
                }

                case Item.TYPE_INACTIVE_HEADER : {
                    InactiveHeaderViewHolder holder = (InactiveHeaderViewHolder) viewHolder;
                    InactiveHeaderItem item = (InactiveHeaderItem) mItems.get(position);
                    // Stores the content position so onClicked can find this header in mItems.
                    // This header is always the last non-inactive entry, so expanding or
                    // collapsing its children never moves it.
                    holder.toggleView.setTag(R.id.list_item_value, position);
                    holder.toggleView.setExpanded(item.mExpanded);
                    break;
                }
            }
        }
    }

    /**
     * Treats a reminder list as empty when it has no entries or when every entry is marked
     * DELETED. For example, three reminders with all three deleted gives deletedCount 3 == size 3,
     * which is true; with only two deleted the result is false.
     */
    static boolean isReminderListIsEmpty(MedicationReminderList reminderList) {
        boolean allReminderDeleted = false;
        boolean isEmpty = reminderList.isEmpty();
        if (!isEmpty) {
            int deletedCount = 0;
            for (MedicationReminder reminder : reminderList) {
                if (reminder.getEdition().getOperation() == State.Operation.DELETED) {
                    deletedCount++;
                }
            }
            allReminderDeleted = (deletedCount == reminderList.size());
        }
        return isEmpty || allReminderDeleted;
    }

    @Override
    public int getContentItemCount() {
        // A null list counts as zero rows.
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public int getContentItemViewType(int position) {
        // Medication rows are split by isReallyActive at the time of the call, not by which group
        // the post processor put them in. Any other Item subclass yields -1.
        int type = -1;
        Item item = mItems.get(position);
        if (item instanceof MedicationItem) {
            type = ((MedicationItem) item).mMedicationExpandedReminder.mParent.isReallyActive() ? Item.TYPE_ACTIVE_MEDICATION : Item.TYPE_INACTIVE_MEDICATION;
        } else if (item instanceof HeaderItem) {
            type = Item.TYPE_HEADER;
        } else if (item instanceof InactiveHeaderItem) {
            type = Item.TYPE_INACTIVE_HEADER;
        }
        return type;
    }

    @Override
    public LoaderResult getResult() {
        // Always returns null; this adapter keeps only the processed item list, not the
        // LoaderResult.
        return null;
    }

    /**
     * Expects the processed data to be the List<Item> built by MedicationsPostProcessor. A null
     * result, or null processed data, empties the current list instead of replacing it.
     */
    @Override
    public void swapResult(LoaderResult result) {
        List<Item> internalItems = null;
        if (result != null) {
            internalItems = (List<Item>) result.getProcessedData();
        }
        if (internalItems != null) {
            mItems = internalItems;
        } else {
            // Clears whatever list is currently installed, which may be the list from a previous
            // result.
            mItems.clear();
        }
        notifyDataSetChanged();
    }
    
    @Override
    public boolean shouldDrawDivider(int position) {
        // The decorations pass adapter positions; the base class's content-position helpers keep
        // non-content positions, which get no divider, from indexing mItems.
        return isContentPosition(position) && mItems.get(getContentPositon(position)).mDrawDivider;
    }
    
    @Override
    public Rect getDividerPadding(int position) {
        // A null padding is returned for positions outside the content range, and also for items
        // whose padding was never set.
        return (isContentPosition(position)) ? mItems.get(getContentPositon(position)).mDividerPadding : null;
    }

    @Override
    public Rect getSpaceRect(int position) {
        return (isContentPosition(position)) ? mItems.get(getContentPositon(position)).mSpace : null;
    }
    
    @Override
    public int getSpaceColor(int position) {
        // Positions outside the content range are drawn with a transparent space.
        return (isContentPosition(position)) ? mItems.get(getContentPositon(position)).mSpaceColor : Color.TRANSPARENT;
    }

    /**
     * Called by the inactive header's toggle. The header's children always sit directly after it,
     * so they are inserted at, or removed from, the index that follows the header. The count comes
     * from the header's own stored list, so insert and remove cover the same number of rows.
     */
    @Override
    public void onClicked(View view, boolean isExpanded) {
        int position = (int) view.getTag(R.id.list_item_value);
        InactiveHeaderItem headerItem = (InactiveHeaderItem) mItems.get(position);
        // For example, a header at content position 5 with 3 children fills or clears positions 6
        // to 8.
        int startPosition = position + 1;
        headerItem.mExpanded = isExpanded;
        if (isExpanded) {
            mItems.addAll(startPosition, headerItem.mItems);
            notifyContentItemRangeInserted(startPosition, headerItem.mItems.size());
            // scrollToPosition takes an adapter position, so the base adapter's header row count
            // is added to the content index.
            mLayoutManager.scrollToPosition(startPosition + this.getHeaderItemCount());
        } else {
            int count = headerItem.mItems.size();
            // Clearing a subList view removes those entries from mItems itself.
            mItems.subList(startPosition, startPosition + count).clear();
            notifyContentItemRangeRemoved(startPosition, count);
        }
        if (isExpanded) {
            // Only expanding is reported to analytics, not collapsing.
            trackIndexViewedInactive();
        }
    }

    private void trackIndexViewedInactive() {
        JSONObject attrs = new JSONObject();
        Analytics.put(attrs, "View", "Show inactive");
        // Reports the module view together with whether the Uri addresses everyone, tagged as
        // showing inactive medications.
        Analytics.getInstance().trackModuleViewed("Medication", ModuleUri.isEveryone(mUri), attrs);
    }

    /**
     * Builds the query the loader runs: one person's medications that are not deleted, sorted by
     * localized name, with the person id taken from the module Uri.
     */
    public static PreparedQuery<Medication> buildMedicationsQuery(Content content, Uri uri) {
        try {
            return OrmLiteUtils.orderByLocalized((MedicationDao) content.getDao(Medication.class), "name", true)
                               .where()
                               .eq("person_local_id", ModuleUri.getPersonId(uri))
                               .and()
                               .eq("is_deleted", false)
                               .prepare();
        } catch (SQLException e) {
            // The checked SQLException is wrapped, so callers see a RuntimeException.
            throw new RuntimeException(e);
        }
    }
    
    public List<RecyclerView.ItemDecoration> getItemDecorations() {
        return mItemDecorations;
    }

    /**
     * Runs after the loader query, turning the List<Medication> in loaderResult.data into the
     * List<Item> that swapResult installs. Text and colors are read from resources once, in the
     * constructor.
     */
    static class MedicationsPostProcessor implements LoaderResult.PostLoaderProcessor<List<Medication>> {
        private static final String logTag = MedicationsPostProcessor.class.getSimpleName();
        /**
         * Held weakly so a pending load does not keep the Context alive. If the Context has been
         * collected, the run returns an empty list.
         */
        private WeakReference<Context> contextRef;
        private final long personLocalId;
        private final ExpandedReminder.ReminderProvider<Medication> reminderProvider;
        private List<MedicationItem> activeItems;
        private List<MedicationItem> pharmacyItems;
        private List<MedicationItem> inactiveItems;
        private final String pharmacyTitle;
        private final String fillingElsewhereText;
        private final String transferToPharmacyText;
        private final int smallMargin;
        private final int backgroundColor;
        private final int grey500Color;
        private final int purpleDarkColor;
        /**
         * Cached across runs once built; it stays null, and is tried again on the next run, if the
         * pharmacy loader or the Uri generator fails or returns null.
         */
        private Uri makeOfferUri;
        private PharmacyRefillLoader pharmacyRefillLoader;
        
        public MedicationsPostProcessor(Context context, long personLocalId, ExpandedReminder.ReminderProvider<Medication> provider) {
            contextRef = new WeakReference<>(context);
            activeItems = new ArrayList<>();
            pharmacyItems = new ArrayList<>();
            inactiveItems = new ArrayList<>();
            this.personLocalId = personLocalId;
            this.reminderProvider = provider;
            
            pharmacyTitle = context.getString(R.string.list_item_medication_header_pharmacy_medications);
            fillingElsewhereText = context.getString(R.string.list_item_medication_header_filling_elsewhere);
            transferToPharmacyText = context.getString(R.string.list_item_medication_header_transfer_to_pharmacy);

            Resources res = context.getResources();
            smallMargin = res.getDimensionPixelSize(R.dimen.default_margin_small);
            backgroundColor = res.getColor(R.color.background);
            grey500Color = res.getColor(R.color.grey_500);
            purpleDarkColor = res.getColor(R.color.purple_dark_500);

            // Created once with the processor and run only while makeOfferUri is still null.
            pharmacyRefillLoader = new PharmacyRefillLoader(4);
        }

        /**
         * Builds each group in load order, which is the query's localized name order, and then
         * assembles them. For example, 2 pharmacy, 3 other active and 1 inactive medication give:
         * a pharmacy header, 2 rows, a filling-elsewhere header, 3 rows, and a collapsed inactive
         * header, for 8 entries.
         */
        @Override
        public Object postQueryProcessor(LoaderResult loaderResult) {
            // The three group lists are fields that get fresh instances on each run. The inactive
            // list is handed to the InactiveHeaderItem by reference, so an older header keeps its
            // own children.
            List<Item> expandedList = new ArrayList<Item>();
            activeItems = new ArrayList<>();
            pharmacyItems = new ArrayList<>();
            inactiveItems = new ArrayList<>();
            
            // With no Context, both blocks are skipped and an empty list is returned.
            Context context = contextRef.get();
            if (context != null) {
                try {
                    if (makeOfferUri == null) { //Do not run if already run
                        //Build the make offer url used by the transfer to pharmacy link
                        pharmacyRefillLoader.run();
                        makeOfferUri = FlowResolver.generateMakeOfferCiUri(pharmacyRefillLoader);                            
                    }
                } catch (Exception e) {
                    // A failure here is only reported; the list is still built, and the transfer
                    // link then carries a null Uri.
                    CareDroidBugReport.reportWithException(logTag, "Failed to generate make offer uri", e);                        
                }
                
                try {
                    //Fetch user time zone to display reminders in the right time zone
                    String personTimeZone = null;
                    // Looks up the person's first Settings row to get their time zone.
                    SettingsDao settingsDao = (SettingsDao) Content.getInstance().getDao(Settings.class);
                    QueryBuilder<Settings, Long> settingsQueryBuilder = settingsDao.queryBuilder();
                    Where<Settings, Long> settingsWhere = settingsQueryBuilder.where();
                    settingsWhere.eq("person_local_id", personLocalId);
                    Settings settings = settingsDao.queryForFirst(settingsQueryBuilder.prepare());
                    Date now = new Date();
                    if (settings != null && !TextUtils.isEmpty(settings.getTimeZone())) {
                        TimeZone timeZone = TimeZone.getTimeZone(settings.getTimeZone());
                        // The short zone name is chosen for the current moment, so it switches
                        // between the standard and daylight names as the date moves. With no
                        // setting, personTimeZone stays null.
                        personTimeZone = timeZone.getDisplayName(timeZone.inDaylightTime(now), TimeZone.SHORT);
                    }

                    //Build list of active / active pharmacy / inactive medication items
                    List<Medication> medications = (List<Medication>) loaderResult.data;
                    // A null data list gives an empty result, since every group stays empty.
                    if (medications != null) {
                        for (Medication medication : medications) {
                            // The reminder text is formatted here, with the person's zone label,
                            // so binding does no formatting.
                            ExpandedReminder<Medication> expandedReminder = new ExpandedReminder<>(context, personTimeZone, medication, reminderProvider);
                            // Every medication row starts with a divider indented by the small
                            // margin on the left; the first row of each group turns it off below.
                            MedicationItem item = MedicationItem.builder()
                                                                .expandedReminder(expandedReminder)
                                                                .divider(true)
                                                                .dividerPadding(new Rect(smallMargin, 0, 0, 0))
                                                                .build();
                            // Pharmacy-locked medications are grouped separately only while
                            // active; inactive ones go to the inactive group whatever their lock.
                            if (medication.isReallyActive()) {
                                if (medication.mLockedByPharmacy) {
                                    pharmacyItems.add(item);
                                } else {
                                    activeItems.add(item);
                                }
                            } else {
                                inactiveItems.add(item);
                            }
                        }
                    }

                    //Build header item for active pharmacy medications
                    if (!pharmacyItems.isEmpty()) {
                        // The pharmacy header has no link, so its link view is hidden at bind
                        // time.
                        HeaderItem headerItem = HeaderItem.builder()
                                                          .title(pharmacyTitle)
                                                          .titleColor(purpleDarkColor)
                                                          .build();
                        expandedList.add(headerItem);

                        //Hide the first item divider
                        pharmacyItems.get(0).setDrawDivider(false);

                        expandedList.addAll(pharmacyItems);
                    }

                    //Build transfer to pharmacy option if both active pharmacy and active medications exists
                    if (!activeItems.isEmpty() && !pharmacyItems.isEmpty()) {
                        // Added only when both active groups exist, so the transfer link never
                        // appears without something to transfer.
                        HeaderItem headerItem = HeaderItem.builder()
                                                          .title(fillingElsewhereText)
                                                          .titleColor(grey500Color)
                                                          .link(transferToPharmacyText, makeOfferUri)
                                                          .divider(true)
                                                          .build();
                        expandedList.add(headerItem);
                    }

                    //Build active items list
                    if (!activeItems.isEmpty()) {
                        //Hide the first item divider
                        activeItems.get(0).setDrawDivider(false);

                        // When there are no pharmacy items, the active rows start the list with no
                        // header.
                        expandedList.addAll(activeItems);
                    }

                    // The inactive children go into the header while collapsed; they appear in the
                    // flat list only when expanded.
                    if (!inactiveItems.isEmpty()) {
                        //Hide the first inactive item divider
                        inactiveItems.get(0).setDrawDivider(false);

                        //Inactive list is expanded by default when there is no active medication
                        boolean expanded = activeItems.isEmpty() && pharmacyItems.isEmpty();
                        // The header keeps a reference to inactiveItems, which onClicked later
                        // splices in and out. The space above it uses the background color to set
                        // the section apart.
                        InactiveHeaderItem headerItem = InactiveHeaderItem.builder()
                                                                          .items(inactiveItems)
                                                                          .expanded(expanded)
                                                                          .spacePadding(new Rect(0, smallMargin, 0, 0))
                                                                          .spaceColor(backgroundColor)
                                                                          .build();
                        expandedList.add(headerItem);

                        // When expanded from the start, the children directly follow the header,
                        // which matches what onClicked expects when it collapses them.
                        if (expanded) {
                            expandedList.addAll(inactiveItems);
                        }
                    }
                } catch (Exception e) {
                    // Any failure is reported, and the entries added so far are still returned, so
                    // the list may be partial.
                    CareDroidBugReport.reportWithException(logTag, "Failed to build the expanded medication list", e);
                }
            }
            
            return expandedList;
        }
    }

    /**
     * Base for every row model; besides its view type, each row carries the decoration data that
     * the divider and space listeners read back by position.
     */
    public static abstract class Item {
        /**
         * View type ids returned by getContentItemViewType; -1 is reserved for unknown items.
         */
        static final int TYPE_ACTIVE_MEDICATION = 1;
        static final int TYPE_INACTIVE_MEDICATION = 2;
        static final int TYPE_HEADER = 3;
        static final int TYPE_INACTIVE_HEADER = 4;

        /**
         * By default a row has a transparent space color, no space Rect, no divider and no divider
         * padding.
         */
        int mSpaceColor = Color.TRANSPARENT;
        Rect mSpace;
        boolean mDrawDivider;
        Rect mDividerPadding;

        public void setSpace(Rect space) {
            this.mSpace = space;
        }

        public void setSpaceColor(int spaceColor) {
            this.mSpaceColor = spaceColor;
        }
        
        public void setDrawDivider(boolean drawDivider) {
            mDrawDivider = drawDivider;
        }
        
        public void setDividerPadding(Rect padding) {
            mDividerPadding = padding; 
        }

        /**
         * Each builder makes its item in its constructor, and each setter writes into that same
         * item, so build returns the same instance every time and the builder should not be reused
         * for a second item.
         */
        public static abstract class Builder<ITEM extends Item> {
            protected ITEM mItem;

            /**
             * Private, yet reachable by the nested subclass builders, because they are all nested
             * in the same top-level class.
             */
            private Builder(ITEM item) {
                mItem = item;
            }

            public Builder<ITEM> spacePadding(Rect space) {
                mItem.mSpace = space;
                return this;
            }

            public Builder<ITEM> spaceColor(int color) {
                mItem.mSpaceColor = color;
                return this;
            }
            
            public Builder<ITEM> divider(boolean draw) {
                mItem.mDrawDivider = draw;
                return this;
            }
            
            public Builder<ITEM> dividerPadding(Rect padding) {
                mItem.mDividerPadding = padding;
                return this;
            }

            public ITEM build() {
                return mItem;
            } 
        }
    }
    
    /**
     * A row for one medication; the Medication itself is reached through the ExpandedReminder's
     * mParent.
     */
    public static class MedicationItem extends Item {
        ExpandedReminder<Medication> mMedicationExpandedReminder;

        private MedicationItem() {
        }

        /**
         * The builder constructor is private, so this method is the only way to create a
         * MedicationItem from outside.
         */
        public static Builder builder() {
            return new Builder();
        }

        public static class Builder extends Item.Builder<MedicationItem> {
            private Builder() {
                super(new MedicationItem());
            }

            public Builder expandedReminder(ExpandedReminder<Medication> medicationExpandedReminder) {
                mItem.mMedicationExpandedReminder = medicationExpandedReminder;
                return this;
            }
        }
    }

    /**
     * A header row with a title and an optional link; with no link text, the link view is hidden.
     */
    public static class HeaderItem extends Item {
        String mTitle;
        /**
         * Used when no titleColor is given.
         */
        int mTitleColor = Color.BLACK;
        String mLinkText;
        Uri mLinkUri;

        private HeaderItem() {}

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder extends Item.Builder<HeaderItem> {
            public Builder() {
                super(new HeaderItem());
            }

            public Builder title(String title) {
                mItem.mTitle = title;
                return this;
            }
            
            public Builder titleColor(int color) {
                mItem.mTitleColor = color;
                return this;
            }

            /**
             * The text and the Uri are set together, because binding shows the link from the text
             * and stores the Uri in its tag.
             */
            public Builder link(String linkText, Uri linkUri) {
                mItem.mLinkText = linkText;
                mItem.mLinkUri = linkUri;
                return this;
            }
        }
    }

    /**
     * The toggle row for the inactive section; it owns the children that are spliced into the
     * adapter's list.
     */
    public static class InactiveHeaderItem extends Item {
        /**
         * Holds every inactive row in name order, whether or not they are currently in the flat
         * list.
         */
        List<MedicationItem> mItems;
        /**
         * Tracks whether the children are currently in the flat list; bind reads it to set the
         * toggle, and onClicked updates it.
         */
        boolean mExpanded;

        private InactiveHeaderItem() {}

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder extends Item.Builder<InactiveHeaderItem> {
            public Builder() {
                super(new InactiveHeaderItem());
            }

            public Builder items(List<MedicationItem> items) {
                mItem.mItems = items;
                return this;
            }

            public Builder expanded(boolean isExpanded) {
                mItem.mExpanded = isExpanded;
                return this;
            }
        }
    }

    private static class InactiveHeaderViewHolder extends RecyclerView.ViewHolder {
        ShowHideCarretTextView toggleView;

        public InactiveHeaderViewHolder(View v, ShowHideCarretTextView.OnShowHideClickListener listener) {
            super(v);
            toggleView = (ShowHideCarretTextView) ViewUtils.findView(v, R.id.list_item_medication_inactive_header);
            // The listener passed in here is the adapter, which routes show/hide clicks to
            // onClicked.
            toggleView.setListener(listener);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView linkView;

        public HeaderViewHolder(View v) {
            super(v);
            // Both views are found once, when the holder is created, so binding only sets text,
            // color, tag and visibility.
            titleView = (TextView) ViewUtils.findView(v, R.id.list_item_medication_header);
            linkView = (TextView) ViewUtils.findView(v, R.id.list_item_medication_header_link);
        }
    }
    
    /**
     * Caches a medication row's views along with its own nested reminders list; the reminders
     * adapter belongs to this holder alone.
     */
    private static class MedicationViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView syntheticView;
        ExtRecyclerView remindersContainer;
        TextView inactivationReasonView;
        TextView pharmStatusView;
        View statusView;
        TextView statusMessageView;
        MedicationListRemindersAdapter remindersAdapter;
        /**
         * Reused on each bind to avoid allocating a new list; the reminders adapter is given this
         * same list object.
         */
        List<String> reminderLabels;
        String asNeededText;

        public MedicationViewHolder(View v, MedicationListRemindersAdapter remindersAdapter, String asNeededText, RecyclerView.RecycledViewPool recycledViewPool) {
            super(v);
            nameView = (TextView) ViewUtils.findView(v, R.id.list_item_medication_name);
            syntheticView = (TextView) ViewUtils.findView(v, R.id.list_item_medication_synthetic);
            remindersContainer = (ExtRecyclerView) ViewUtils.findView(v, R.id.list_item_medication_reminders_container);
            remindersContainer.setLocked(true);
            // The nested reminders list lays out vertically, and its views come from the pool
            // chosen by view type, which is shared with other rows of the same kind.
            LinearLayoutManager layoutManager = new LinearLayoutManager(v.getContext(), LinearLayoutManager.VERTICAL, false);
            remindersContainer.setLayoutManager(layoutManager);
            remindersContainer.setRecycledViewPool(recycledViewPool);
            inactivationReasonView = (TextView) ViewUtils.findView(v, R.id.list_item_medication_inactivation_reason);
            pharmStatusView = (TextView) ViewUtils.findView(v, R.id.list_item_medication_pharm_status);
            statusView = ViewUtils.findView(v, R.id.list_item_medication_status);
            statusMessageView = (TextView) ViewUtils.findView(v, R.id.list_item_medication_status_message);
            this.remindersAdapter = remindersAdapter;
            reminderLabels = new ArrayList<>();
            // The adapter is attached once; binding later changes only its labels and the icon
            // flag.
            remindersContainer.setAdapter(this.remindersAdapter);

            this.asNeededText = asNeededText;
        }
    }

}
