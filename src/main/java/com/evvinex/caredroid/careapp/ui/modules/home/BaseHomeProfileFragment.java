/*
 * Shows one person's profile, meaning their contact details and medical dossier, as sections that
 * are built at runtime inside a scrollable screen, and lets the user change the avatar picture.
 * Two loaders, both keyed by the person id read from the fragment's uri, deliver cursors to
 * onLoadFinished. That method restores a Contact or Dossier, rebuilds the matching sections, and
 * once both objects exist it shows a completion percentage and passes it to the profile callback.
 * Changing the avatar runs as a chain of bus events: the avatar click opens a picker, the cropped
 * image is reported in onResourcePickerEvent, onRestoreEvent loads the contact by id and
 * onStoreEvent saves it, then changes are notified and a sync starts. A finished profile sync for
 * the same person restarts the two loaders.
 */
package com.evvinex.caredroid.careapp.ui.modules.home;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.events.sync.ProfilesSyncEvent;
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.adapter.BelovedsAdapter;
import com.evvinex.caredroid.careapp.ui.common.adapter.ProfileAdapter;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceMediaImage;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.ProfileCompletion;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.ClipperLayout;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnEditButton;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.utils.FontUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import android.support.v4.widget.SwipeRefreshLayout;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.io.File;

public class BaseHomeProfileFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult>, SwipeRefreshLayout.OnRefreshListener {

    /***********************************************/
    /** CONSTANTS **/
    /***********************************************/
    public static final String TAG = BaseHomeProfileFragment.class.getCanonicalName();

    /**
     * Ids are built from TAG plus a name. The contact and dossier ids are used with the
     * LoaderManager. The avatar loader and saver ids are passed to content load and save calls,
     * and the completion events are matched back to them through getLoaderId().
     */
    private static final int CONTACT_LOADER_ID = Authorities.loaderId(TAG, "contactLoader");
    private static final int DOSSIER_LOADER_ID = Authorities.loaderId(TAG, "dossierLoader");
    private static final int CONTACT_AVATAR_LOADER_ID = Authorities.loaderId(TAG, "contactAvatarLoader");
    private static final int CONTACT_AVATAR_SAVER_ID = Authorities.loaderId(TAG, "contactSaver");
    private static final int CAREGIVER_SETTINGS_UPDATE_ID = Authorities.loaderId(TAG, "caregiver_setting.updater.id");

    /**
     * Keys used to keep mCurrentContactId and mPictureUrl across instance-state save and restore,
     * so an avatar change in progress survives recreation.
     */
    private static final String KEY_CURRENT_CONTACT_ID = Authorities.keyName(TAG, "currentContactId");
    private static final String KEY_PICTURE_URL = Authorities.keyName(TAG, "pictureUrl");

    /**
     * Generated once per class and shared by every section row. A lookup such as
     * section.findViewById(SECTION_HOLDER_VIEW_ID) searches only that section's own subtree, so
     * each row still finds its own holder.
     */
    private static final int SECTION_VIEW_ID = ViewUtils.generateViewId();
    private static final int SECTION_ICON_VIEW_ID = ViewUtils.generateViewId();
    private static final int SECTION_HOLDER_VIEW_ID = ViewUtils.generateViewId();

    /***********************************************/
    /** VARS **/
    /***********************************************/
    private int mMargin16;
    /**
     * Margins hold pixel values computed from density in onCreate. The colors are resolved once:
     * light gray for labels and placeholder values, the theme label color for real values, and the
     * primary color for icons and links.
     */
    private int mMargin24;
    private int mLightGray;
    private int mDarkGray;
    private int mPrimaryColor;
    /**
     * Local id of the last contact loaded, set in updateContactInfos. It is 0 before any contact
     * arrives and is the id queried when a new avatar picture is picked.
     */
    private long mCurrentContactId;
    /**
     * File path of the cropped picture. It is stored when the picker finishes and is read when the
     * contact load returns in onRestoreEvent.
     */
    private String mPictureUrl;
    /**
     * Both stay null until their loader returns a cursor with at least one row. Completion is
     * computed only when both are set.
     */
    private Contact mContact = null;
    private Dossier mDossier = null;
    /**
     * Accumulates what mark() is given from the contact and dossier. It is reset in onCreate.
     */
    private ProfileCompletion mProfileCompletion = new ProfileCompletion();

    /**
     * Default no-op instances let callers invoke the callbacks without null checks.
     */
    ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    private ProfileCallback mProfileCallback = ProfileCallback.Fallback.INSTANCE;


    /***********************************************/
    /** UI MEMBERS **/
    /***********************************************/
    // clip layout // avatar
    @BindView(R.id.module_home_profile_viewer_root)
    ClipperLayout mClipperLayout;
    @BindView(R.id.module_home_profile_viewer_avatar_clip_region)
    View mAvatarClipRegionView;
    // edit sticky button
    @BindView(R.id.profile_sticky_view_action_edit)
    QuickReturnEditButton mContentEdit;
    // change color button
    @BindView(R.id.module_home_profile_viewer_change_color_img)
    ImageView mChangeColorImg;
    // user info
    @BindView(R.id.module_home_profile_viewer_contactname_root)
    LinearLayout mContactNameSection;
    @BindView(R.id.module_home_profile_viewer_contactinfo_root)
    LinearLayout mContactInfoSection;
    @BindView(R.id.module_home_profile_viewer_dossier_root)
    LinearLayout mDossierSection;
    @BindView(R.id.module_home_profile_viewer_dossier_faith_religion_root)
    ViewGroup mFaithReligionRoot;
    @BindView(R.id.module_home_profile_viewer_faith_religion_value)
    TextView mFaithReligionTxt;
    @BindView(R.id.module_home_profile_viewer_insurance_card_section_img)
    ImageView mInsuranceCardImg;
    // scroll view and complete%
    @BindView(R.id.module_home_profile_viewer_content_scroll)
    ScrollView mRootScrollContent;
    @BindView(R.id.module_home_profile_viewer_percentage_complete)
    SpannableTextView mPercentComplete;

    /***********************************************/
    /** METHODS **/
    /***********************************************/
    public void setCallback(final ModuleCallback callback) {
        // A null argument falls back to the no-op instance. onCreate passes the parent fragment
        // here, cast to ModuleCallback.
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    public void setProfileCallback(final ProfileCallback profileCallback) {
        // A null argument falls back to the no-op instance, so onLoadFinished can always notify.
        mProfileCallback = profileCallback == null ? ProfileCallback.Fallback.INSTANCE : profileCallback;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears any completion state before loads for this instance start marking it.
        mProfileCompletion.reset();

        final Resources rs = getResources();

        final DisplayMetrics metrics = rs.getDisplayMetrics();
        // Converts dp to whole pixels by truncation. For example, at density 2.0 this gives 32 px
        // and 48 px, and at density 1.5 it gives 24 px and 36 px.
        mMargin16 = (int) (16.0F * metrics.density);
        mMargin24 = (int) (24.0F * metrics.density);
        mLightGray = rs.getColor(R.color.grey_500);
        // Label and primary colors come from the shared theme instance, not from resources, so
        // sections follow the active theme.
        mDarkGray = (CareDroidTheme.getInstance().getLabelColor());
        mPrimaryColor = CareDroidTheme.getInstance().getPrimaryColor();

        // Retrieve Callback
        setCallback((ModuleCallback)getParentFragment());

        // analytics
        Analytics.getInstance().trackModuleViewed("Profile", ModuleUri.isEveryone(getUri()));
    }

    /**
     * Builds the view, tints the static insurance-card icon, wires the edit button and restores
     * the contact id and picture path.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The bound fields are used right after this call, so they rely on the base class having
        // inflated getLayoutId() and bound the views.
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        mInsuranceCardImg.setColorFilter(mPrimaryColor, PorterDuff.Mode.SRC_ATOP);

        mContentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the host to start editing the "profile" part of the person named by this
                // fragment's uri.
                mCallback.onModuleActionAsked(ModuleUri.performActionEdit().forPerson(getUri()).on("profile").build());
            }
        });

        // A fresh start begins with no contact id and no pending picture. A recreation takes both
        // back from the bundle.
        if (savedInstanceState == null) {
            mCurrentContactId = 0L;
            mPictureUrl = null;
        } else {
            mCurrentContactId = savedInstanceState.getLong(KEY_CURRENT_CONTACT_ID);
            mPictureUrl = savedInstanceState.getString(KEY_PICTURE_URL);
        }
        // pre-draw listener on the avatar clip region
        mAvatarClipRegionView.getViewTreeObserver().addOnPreDrawListener(new BaseHomeProfileFragmentAvatarClipPreDrawListener(this));
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_home_profile_viewer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loaders are started here, after the activity exists. initLoaders is protected so
        // subclasses can add or replace loaders, and destroyLoaders should be kept in step with
        // it.
        initLoaders();
    }

    @Override
    public void onDestroyView() {
        // Loaders are torn down with the view because their results write straight into bound
        // views.
        destroyLoaders();
        super.onDestroyView();
    }

    protected void initLoaders() {
        // initLoader reuses an existing loader with the same id and delivers its last result
        // again, rather than querying anew.
        getLoaderManager().initLoader(CONTACT_LOADER_ID, null, this);
        getLoaderManager().initLoader(DOSSIER_LOADER_ID, null, this);
    }

    protected void destroyLoaders() {
        getLoaderManager().destroyLoader(CONTACT_LOADER_ID);
        getLoaderManager().destroyLoader(DOSSIER_LOADER_ID);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putLong(KEY_CURRENT_CONTACT_ID, mCurrentContactId);
        outState.putString(KEY_PICTURE_URL, mPictureUrl);
        super.onSaveInstanceState(outState);
    }

    /***********************************************/
    /** LOADERS  **/
    /***********************************************/
    @Override
    public Loader onCreateLoader(final int id, final Bundle args) {
        new StringBuilder("onCreateLoader(): loaderId=").append(id);
        Loader loader = null;
        // Both loaders read the same person id from the uri, so contact and dossier always
        // describe the same person.
        final long personId = ModuleUri.getPersonId(getUri());
        if (id == CONTACT_LOADER_ID) {
            loader = ProfileAdapter.createPersonContactLoader(this.getActivity(), personId);
        } else if (id == DOSSIER_LOADER_ID) {
            loader = ProfileAdapter.createPersonDossierLoader(this.getActivity(), personId);
        }
        // Any id other than the two loader ids gives a null loader.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult result) {
        new StringBuilder("onLoadFinished(): loader id=").append(loader.getId());
        // Each result updates only its own half. A null or empty cursor leaves the previous
        // Contact or Dossier and its views in place.
        if (loader.getId() == CONTACT_LOADER_ID) {
            final Cursor cursor = (Cursor) result.data;
            if (cursor != null && cursor.moveToFirst()) {
                mContact = ProfileAdapter.ProfileQuery.restore(cursor);
                updateContactInfos(mContact);
            }
        } else if (loader.getId() == DOSSIER_LOADER_ID) {
            final Cursor cursor = (Cursor) result.data;
            if (cursor != null && cursor.moveToFirst()) {
                mDossier = ProfileAdapter.DossierQuery.restore(cursor);
                updateDossierInfos(mDossier);
            }
        }
        // The first branch to complete leaves completion untouched. After both have loaded, every
        // later result marks both objects again and updates the text and the callback.
        if (mContact != null && mDossier != null) { //update completion of the profile
            // Mark profile completion and notify the profile callback (mProfileCallback.onProfileInformationAvailable())
            mProfileCompletion.mark(mContact);
            mProfileCompletion.mark(mDossier);
            String percentSign = "%";
            // The fraction from getPercentage is rounded to a whole percent. For example, 0.756
            // becomes round(75.6) = 76, giving "76%".
            final String percStr = String.valueOf(Math.round(mProfileCompletion.getPercentage() * 100)) + percentSign;
            mPercentComplete.setText(getString(R.string.module_home_profile_content_percent_complete, percStr));
            mPercentComplete.colorify(mPrimaryColor, true, percStr);

            // Fires after every load once both objects exist, not only the first time.
            mProfileCallback.onProfileInformationAvailable(mProfileCompletion);
        }
    }

    /**
     * Nothing from the cursor is kept after restore, so there is nothing to release here.
     */
    @Override
    public void onLoaderReset(Loader loader) {

    }

    /***********************************************/
    /** FORM **/
    /***********************************************/
    private void updateContactInfos(final Contact contact) {
        // Each contact result rebuilds both containers from scratch, so sections never pile up
        // across reloads.
        mContactInfoSection.removeAllViews();
        mContactNameSection.removeAllViews();

        mCurrentContactId = contact.getLocalId();
        // subname is the full name, or the called-by name when the full name is empty. If both are
        // empty, the name section ends up hidden.
        String subname = null;
        if (!TextUtils.isEmpty(contact.getFullName())) {
            subname = contact.getFullName();
            if (!TextUtils.isEmpty(contact.getCalledBy())) {
                subname = subname + "\n" + contact.getCalledBy();
            }
        } else {
            subname = contact.getCalledBy();
        }

        // name
        View section = buildSection(R.drawable.profile_name);
        // With both names present, the full name is the value and the called-by name shows as its
        // gray label below it. Otherwise the single non-empty name is shown with no label.
        if (!TextUtils.isEmpty(contact.getFullName()) && !TextUtils.isEmpty(contact.getCalledBy())) {
            handleSection(section, contact.getFullName(), contact.getCalledBy(), 0);
        } else {
            handleSection(section, subname);
        }
        mContactNameSection.addView(section);

        // phone
        section = buildSection(R.drawable.profile_phone);
        // Up to four phone values stack in one section, each with its label. Empty numbers are
        // skipped. The mask 4 is Linkify's phone-number flag, so the numbers become tappable.
        handleSection(section, contact.getPhoneNumberCell(), getString(R.string.module_home_profile_viewer_phone_section_label_cell), 4);
        handleSection(section, contact.getPhoneNumberHome(), getString(R.string.module_home_profile_viewer_phone_section_label_home), 4);
        handleSection(section, contact.getPhoneNumberWork(), getString(R.string.module_home_profile_viewer_phone_section_label_work), 4);
        handleSection(section, contact.getPhoneNumberFax(), getString(R.string.module_home_profile_viewer_phone_section_label_fax), 4);
        mContactInfoSection.addView(section);

        // e-mail
        section = buildSection(R.drawable.profile_email);
        // The mask 2 is Linkify's e-mail flag. Home and work addresses share one section.
        handleSection(section, contact.getEmailAddressHome(), getString(R.string.module_home_profile_viewer_email_section_label_home), 2);
        handleSection(section, contact.getEmailAddressWork(), getString(R.string.module_home_profile_viewer_email_section_label_work), 2);
        mContactInfoSection.addView(section);

        // address
        section = buildSection(R.drawable.profile_address);
        // The mask 8 is Linkify's map-address flag. The address is shown with no label.
        handleSection(section, contact.getAddress(), 8);
        mContactInfoSection.addView(section);

        // website
        section = buildSection(R.drawable.profile_website);
        // The mask 1 is Linkify's web-URL flag.
        handleSection(section, contact.getWebsite(), 1);
        mContactInfoSection.addView(section);
    }

    /**
     * Rebuilds the dossier sections. Every one of them passes a default value, so each section
     * stays visible even when its field is empty.
     */
    private void updateDossierInfos(final Dossier dossier) {
        mDossierSection.removeAllViews();

        // birth date
        View section = buildSection(R.drawable.profile_birthday);
        // Arguments are value, label, then default. A missing date shows the default text in light
        // gray with no label. A present date shows the formatted date with the label below it.
        handleSection(section, Formatter.CZFormatter.getInstance().formatDate(dossier.getBirthDate()), getString(R.string.module_home_profile_viewer_birth_date_section_label_no_format), getString(R.string.module_home_profile_viewer_birth_date_section_label));
        mDossierSection.addView(section);
        // ssn
        section = buildSection(R.drawable.profile_ssn);
        // The label string is also used as the default, so an empty SSN shows its label text as a
        // gray placeholder.
        handleSection(section, dossier.getSsn(), getString(R.string.module_home_profile_viewer_ssn_section_label), getString(R.string.module_home_profile_viewer_ssn_section_label));
        mDossierSection.addView(section);
        // blood
        section = buildSection(R.drawable.profile_blood);
        handleSection(section, dossier.getBloodType(), getString(R.string.module_home_profile_viewer_blood_type_section_label), getString(R.string.module_home_profile_viewer_blood_type_section_label));
        mDossierSection.addView(section);
        // allergies
        section = buildSection(R.drawable.profile_allergies);
        handleSection(section, dossier.getAllergies(), getString(R.string.module_home_profile_viewer_allergies_section_label), getString(R.string.module_home_profile_viewer_allergies_section_default));
        mDossierSection.addView(section);
        // conditions
        section = buildSection(R.drawable.profile_conditions);
        handleSection(section, dossier.getConditions(), getString(R.string.module_home_profile_viewer_medical_conditions_section_label), getString(R.string.module_home_profile_viewer_medical_conditions_section_default));
        mDossierSection.addView(section);
        // religion / faith
        if (!TextUtils.isEmpty(dossier.getFaith())) {
            mFaithReligionRoot.setVisibility(View.VISIBLE);
            mFaithReligionTxt.setText(dossier.getFaith());
        } else {
            mFaithReligionRoot.setVisibility(View.GONE);
        }
    }

    /***********************************************/
    /** UI STUFF **/
    /***********************************************/
    protected View buildSection(final int iconRes) {
        // Each section is a horizontal row with a tinted icon and a vertical holder for values and
        // labels. The row has a 24dp top margin, and the holder is indented by 32dp because
        // mMargin16 << 1 doubles the 16dp value (64 px at density 2.0).
        final LinearLayout layout = new LinearLayout(getActivity());
        layout.setId(SECTION_VIEW_ID);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, mMargin24, 0, 0);
        layout.setLayoutParams(layoutParams);

        final ImageView imageView = new ImageView(getActivity());
        imageView.setId(SECTION_ICON_VIEW_ID);
        imageView.setImageResource(iconRes);
        imageView.setColorFilter(mPrimaryColor);
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final LinearLayout holder = new LinearLayout(getActivity());
        holder.setId(SECTION_HOLDER_VIEW_ID);
        holder.setOrientation(LinearLayout.VERTICAL);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(mMargin16 << 1, 0, 0, 0);
        layout.addView(holder, layoutParams);

        return layout;
    }

    /**
     * All the overloads funnel into the seven-argument handleSection. The short forms pass no
     * label, a mask of 0 (plain text) and no default.
     */
    protected void handleSection(final View section, final String value) {
        handleSection(section, value, null, 0);
    }

    /**
     * A subclass-facing variant that turns the given substrings of the value into clickable spans.
     */
    protected void handleSection(final View section, final String value, final SpannableTextView.ClickifyListener clickifyListener, final String... clickables) {
        handleSection(section, value, null, 0, null, clickifyListener, clickables);
    }

    private void handleSection(final View section, final String value, final int autoLinkMask) {
        handleSection(section, value, null, autoLinkMask);
    }

    private void handleSection(final View section, final String value, final String label, final int autoLinkMask) {
        handleSection(section, value, label, autoLinkMask, null, null);
    }

    private void handleSection(final View section, final String value, final String label, final String defaultValue) {
        handleSection(section, value, label, 0, defaultValue, null);
    }

    /**
     * @param section                  the section to handle
     * @param value                    the value of the section
     * @param label                    the label of the section
     * @param autoLinkMask             the auto link mask
     * @param defaultValue             the default value of the section
     * @param clickifyListener         the click listener
     * @param clickifyTextsToBeClicked the texts to be clicked
     */
    private void handleSection(final View section, final String value, final String label, final int autoLinkMask, final String defaultValue, final SpannableTextView.ClickifyListener clickifyListener, final String... clickifyTextsToBeClicked) {
        // The default is used only when the value is empty and a non-empty default exists.
        final boolean isDefault = TextUtils.isEmpty(value) && !TextUtils.isEmpty(defaultValue);
        SpannableTextView view = null;
        final ViewGroup layout = (ViewGroup) section.findViewById(SECTION_HOLDER_VIEW_ID);
        // With nothing to show, visibility depends on earlier calls for the same section. For
        // example, with a cell number set and fax empty, the holder already has children, so the
        // section stays visible. If every phone number is empty, it stays GONE.
        if (TextUtils.isEmpty(value) && !isDefault) {
            section.setVisibility(layout.getChildCount() == 0 ? View.GONE : View.VISIBLE);
        } else {
            view = createValueView(isDefault ? defaultValue : value, autoLinkMask, isDefault);
            section.setVisibility(View.VISIBLE);
            // Clickable spans need both a listener and a clickables array. The varargs array from
            // the overloads is never null, but it may be empty.
            if (clickifyListener != null && clickifyTextsToBeClicked != null) {
                view.clickify(mPrimaryColor, clickifyListener, clickifyTextsToBeClicked);
            }
        }
        if (view != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The first entry in a holder has no top gap. Each later value is set 16dp below the
            // previous one.
            layoutParams.setMargins(0, layout.getChildCount() > 0 ? mMargin16 : 0, 0, 0);
            layout.addView(view, layoutParams);
            // A label goes under real values only. A placeholder default never gets one.
            if (!isDefault && !TextUtils.isEmpty(label)) {
                layout.addView(createLabelView(label), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    private SpannableTextView createValueView(final String value, final int autoLinkMask, final boolean isDefault) {
        SpannableTextView view = new SpannableTextView(getActivity());
        FontUtils.apply(view);
        // A positive mask enables auto-linking in the primary color. A mask of 0 leaves the text
        // plain.
        if (autoLinkMask > 0) {
            view.setLinkTextColor(mPrimaryColor);
            view.setLinksClickable(true);
            view.setAutoLinkMask(autoLinkMask);
            view.setDontConsumeClicks(false);
        }
        view.setText(value);
        // Placeholder defaults use light gray so they stand apart from real data.
        view.setTextColor(!isDefault ? mDarkGray : mLightGray);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
        return view;
    }

    /**
     * Labels share the value font and 16sp size but always use light gray.
     */
    private TextView createLabelView(final String label) {
        TextView view = new TextView(getActivity());
        FontUtils.apply(view);
        view.setText(label);
        view.setTextColor(mLightGray);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
        return view;
    }

    /***********************************************/
    /** EVENT BUS **/
    /***********************************************/
    @Subscribe
    public void onProfileSynced(@Nullable final ProfilesSyncEvent profilesSync) {
        // Acts only when ensureView() passes, and only for a completed sync (progress 100) with no
        // error result for the person this fragment shows.
        if (ensureView()) {
            if (profilesSync != null && profilesSync.getProgress() == 100 && CareDroidException.isNull(profilesSync.getResult())) {
                if (profilesSync.getBelovedId() == ModuleUri.getPersonId(getUri())) {
                    // Only loaders that have not been reset are restarted, so a fresh query runs
                    // and its results rebuild the sections.
                    if (!getLoaderManager().getLoader(CONTACT_LOADER_ID).isReset()) {
                        getLoaderManager().restartLoader(CONTACT_LOADER_ID, null, this);
                    }
                    if (!getLoaderManager().getLoader(DOSSIER_LOADER_ID).isReset()) {
                        getLoaderManager().restartLoader(DOSSIER_LOADER_ID, null, this);
                    }
                }
            }
        }
    }

    @Subscribe
    public void onStoreEvent(final StoreContentEvent info) {
        // The last step of the avatar chain: after the save under the saver id, both lists are
        // notified of changes and a sync for this person is started.
        if (info.getLoaderId() == CONTACT_AVATAR_SAVER_ID) {
            BelovedsAdapter.notifyBelovedsChanges(getBaseActivity());
            ProfileAdapter.notifyProfileChanges(getBaseActivity(), info.getContentId());
            UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()), 10);
        }
    }

    @Subscribe
    public void onRestoreEvent(final RestoreContentEvent info) {
        if (info.getLoaderId() == CONTACT_AVATAR_LOADER_ID) {
            // When the contact load succeeds, the stored picture path is set as the medium avatar
            // and flagged as changed. The contact is then saved under the saver id, which
            // onStoreEvent picks up.
            if (CareAppException.isNull(info.getResult()) && info.getContent() != null) {
                final Contact contact = (Contact) info.getContent();
                contact.setAvatarMedium(mPictureUrl);
                contact.setAvatarHasChanged(true);
                content().getEdit().save(CONTACT_AVATAR_SAVER_ID, Contact.class, contact);
            }
        }
    }

    @Subscribe
    public void onResourcePickerEvent(final ResourcePickerEvent event) {
        // Ignores picker events not aimed at TAG. The avatar picker is built with withTarget(TAG).
        if (event.hasTargetTag(TAG)) {
            if (event.isCancelled()) {
                hideProgressDialog();
            } else if (event.isProcessing()) {
                // Processing events can repeat, but the dialog is shown only on the one with
                // progress 0.
                if (event.getProgress() == 0) {
                    showProgressDialog(false, getString(R.string.picker_processing));
                }
            } else if (event.isProcessed()) {
                hideProgressDialog();
                // Only image results are handled. Other resource types do nothing after the dialog
                // is hidden.
                switch (event.getType()) {
                    case IMAGE:
                        try {
                            final ResourceMediaImage res = (ResourceMediaImage) event.getResource();
                            // The cropped file must exist. Its path is kept and the contact with
                            // mCurrentContactId is then loaded asynchronously, with the result
                            // arriving in onRestoreEvent.
                            if (res != null && !TextUtils.isEmpty(res.getFileCroppedImage())) {
                                final File file = new File(res.getFileCroppedImage());
                                if (file.exists()) {
                                    mPictureUrl = file.toString();
                                    final QueryBuilder<Contact, Long> builder = content().getDao(Contact.class).queryBuilder();
                                    builder.where().idEq(mCurrentContactId);
                                    content().getEdit().load(CONTACT_AVATAR_LOADER_ID, Contact.class, builder, null);
                                }
                            }
                        } catch (Exception e) {
                            // Any failure here, a bad cast included, is reported and not rethrown,
                            // so the avatar simply stays unchanged.
                            CareDroidBugReport.reportException(e);
                        }
                        break;
                }
            } else if (event.isFailed()) {
                // Failure text comes from the event and is shown as an alert toast before the
                // dialog is closed.
                CareDroidToast.showText(getActivity(), event.getErrorMessage(getBaseActivity()), CareDroidToast.Style.ALERT);
                hideProgressDialog();
            }
        }
    }

    /***********************************************/
    /** ACTIONS **/
    /***********************************************/
    @OnClick({R.id.module_home_profile_viewer_avatar_root,})
    void onAvatarRootClickAsked() {
        // Editing is allowed only when network editing is permitted. Otherwise an offline notice
        // is shown.
        if (UiUtils.allowNetworkEdition()) {
            mCallback.onModuleActionAsked(ModuleUri.performActionPicker(ResourcePicker.Builder
                    .create(Resource.Type.IMAGE, ResourcePicker.PickerType.IMAGE_CAMERA_OR_GALLERY)
                    .withTarget(TAG)
                    .cropImage())
                    .forEveryone().build());
        } else {
            CareDroidToast.showTextResource(getBaseActivity(), R.string.offline_content_edition_start, CareDroidToast.Style.INFO);
        }
    }

    @OnClick({R.id.module_home_profile_viewer_view_insurance_card_root})
    void onInsuranceCardsManageClickAsked() {
        // Opens the "wallet" view for this person as a modal.
        mCallback.onModuleActionAsked(ModuleUri.performActionView().modal().forPerson(getUri()).on("wallet").build());
    }

    @Subscribe
    public void onContentRestored(@Nullable ContentOperationEvent contentOperationEvent) {
        if (contentOperationEvent != null) {
            // A successful operation carrying the caregiver-settings id recreates the whole
            // activity. Null events are ignored.
            if (contentOperationEvent.getLoaderId() == CAREGIVER_SETTINGS_UPDATE_ID && contentOperationEvent.isSuccess()) {
                Activity activity = getActivity();
                activity.recreate();
            }
        }
    }

    @Override // SwipeRefreshLayout.OnRefreshListener
    public void onRefresh() {
        // Pull-to-refresh starts a sync for the shown person. Its completion comes back through
        // onProfileSynced.
        UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()));
    }

    /***********************************************/
    /** COMMUNICATION INTERFACES **/
    /***********************************************/
    public interface ProfileCallback {
        /**
         * Called with the completion tracker each time both contact and dossier are available.
         */
        void onProfileInformationAvailable(final ProfileCompletion profileCompletion);

        /**
         * No-op singleton used whenever no profile callback is set.
         */
        final class Fallback implements ProfileCallback {
            public static final ProfileCallback INSTANCE = new Fallback();

            @Override
            public final void onProfileInformationAvailable(final ProfileCompletion profileCompletion) {
                // Do nothing
            }
        }
    }
}
