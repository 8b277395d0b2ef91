/*
 * Drives the patient information page of an order wizard. The page collects name, phone,
 * birthdate, gender, pregnancy, delivery address, allergies and special instructions, and lists
 * the medications to refill. Every edit is written into the page's data bundle, which the wizard
 * reads for missing keys. Fields are prefilled from several sources that arrive at different
 * times: the resumed order in the URI, the person's contact, then the dossier, the newest
 * insurance card with an address (or a stored driver's license barcode), the medications and their
 * previous order. Leaving the page is a chain of asynchronous steps. Server validation is
 * requested through ApiService, the validated order is loaded, the order is saved, and only the
 * save-completion event moves the wizard on. The page stays locked until that last event or a
 * failure.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteSessionListLoader;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.events.sync.ApiServiceEvent;
import com.evvinex.caredroid.careapp.events.sync.PlaceDetailsEvent;
import com.evvinex.caredroid.careapp.model.BelovedsDriversLicenseBarcodes;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.CardData;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.DriversLicenseBarcode;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.CardDao;
import com.evvinex.caredroid.careapp.model.dao.ContactDao;
import com.evvinex.caredroid.careapp.model.dao.DossierDao;
import com.evvinex.caredroid.careapp.model.google.AddressComponentList;
import com.evvinex.caredroid.careapp.model.google.InfoSuggestion;
import com.evvinex.caredroid.careapp.model.google.PlacesDetailResult;
import com.evvinex.caredroid.careapp.service.ApiService;
import com.evvinex.caredroid.careapp.service.sync.connectors.OrdersConnector;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BoldArrayAdapter;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationQuery;
import com.evvinex.caredroid.careapp.ui.modules.orders.AbandonedPage;
import com.evvinex.caredroid.careapp.ui.modules.orders.OrderQuery;
import com.evvinex.caredroid.careapp.ui.modules.orders.OrderSaver;
import com.evvinex.caredroid.careapp.ui.modules.orders.page.OrderPatientInfoPage;
import com.evvinex.caredroid.careapp.ui.utils.PlacesApiUtils;
import com.evvinex.caredroid.careapp.ui.utils.SimpleTextWatcher;
import com.evvinex.caredroid.careapp.ui.view.AddressEditText;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.DatePickerView;
import com.evvinex.caredroid.careapp.ui.view.FloatingHintEditText;
import com.evvinex.caredroid.careapp.ui.view.HighlightSelectedSpinner;
import com.evvinex.caredroid.careapp.ui.view.InterceptTouchRelativeLayout;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;
import com.evvinex.caredroid.careapp.utils.ListProcessor;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.careapp.utils.StringExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.pods.wizardpager.ui.PageAnalyticsCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.PageFragmentCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.WizardPageListener;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderPatientInfoFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult>,
    AdapterView.OnItemClickListener, AbandonedPage, QuestionsOnPrevOrdersDialog.QuestionsOnPrevOrdersListener,
    InterceptTouchRelativeLayout.InterceptTouchListener, WizardPageListener {

    /**
     * The canonical class name seeds every id and tag generated below and is the tag used for bug
     * reports.
     */
    private static final String TAG = OrderPatientInfoFragment.class.getCanonicalName();
    /**
     * Argument key under which newInstance stores the wizard page key that onCreate reads back.
     */
    private static final String ARG_KEY = "key";

    /**
     * Each id is generated from TAG plus a distinct suffix, so events raised for other screens are
     * ignored. The int ids serve LoaderManager and the content edit loads. The long ids are
     * matched against ApiServiceEvent remote ids and ContentOperationEvent loader ids.
     */
    private static final int CONTACT_LOADER_ID = Authorities.generateId(TAG, "contactLoaderId");
    private static final int DOSSIER_LOADER_ID = Authorities.generateId(TAG, "dossierLoaderId");
    private static final int VALIDATED_ORDER_LOADER_ID = Authorities.generateId(TAG, "orderLoaderId");
    private static final int PLACE_DETAILS_ID = Authorities.generateId(TAG, "placeDetailsToken");
    private static final int INSURANCE_CARDS_LOADER_ID = Authorities.generateId(TAG, "insurancecards.loader.id");
    private static final long API_SERVICE_TOKEN = Authorities.generateId(TAG, "orderConnectorSyncLoader");
    private static final long ORDER_SAVER_ID = Authorities.generateId(TAG, "orderSaverId");
    private static final int MEDICATION_LOADER_ID = Authorities.generateId(TAG, "medicationLoaderId");
    private static final String TAG_QUESTIONS_DIALOG = Authorities.generateTag(TAG, "questionsOnPrevOrders");

    /**
     * Status values placed in AdapterResult.status by MedsPostLoaderProcessor and checked in
     * onLoadFinished. ERROR_NONE means the list is non-empty and at least one medication is
     * active. ERROR_MEDICATION_REFILL_FALSE means every loaded medication is inactive.
     * ERROR_NO_MEDICATIONS means the list is null or empty.
     */
    private final static int ERROR_NONE = -1;
    private final static int ERROR_MEDICATION_REFILL_FALSE = 1;
    private final static int ERROR_NO_MEDICATIONS = 2;

    /**
     * Touches on this container reach onInterceptTouchEvent, which clears the phone and zipcode
     * errors.
     */
    @BindView(R.id.module_order_refill_delivery_form_container) InterceptTouchRelativeLayout mContainer;
    @BindView(R.id.module_order_refill_delivery_scrollview) ScrollView mScrollView;
    @BindView(R.id.module_order_refill_delivery_first_name) FloatingHintEditText mFirstNameEdit;
    @BindView(R.id.module_order_refill_delivery_last_name) FloatingHintEditText mLastNameEdit;
    @BindView(R.id.module_order_refill_delivery_phone) ClearEditText mPhoneNumber;
    @BindView(R.id.module_order_refill_delivery_birthday_picker) DatePickerView mBirthdatePicker;

    @BindView(R.id.module_order_refill_delivery_gender) HighlightSelectedSpinner mGender;
    @BindView(R.id.module_order_refill_delivery_pregnant_label) TextView mAreYouPregnantLabel;
    @BindView(R.id.module_order_refill_delivery_pregnant) HighlightSelectedSpinner mAreYouPregnant;

    @BindView(R.id.module_order_refill_delivery_address_line_1) AddressEditText mAddressLine1Edit;
    @BindView(R.id.module_order_refill_delivery_address_line_2) ClearEditText mAddressLine2Edit;
    @BindView(R.id.module_order_refill_delivery_city) ClearEditText mCityEdit;
    @BindView(R.id.module_order_refill_delivery_state) FloatingHintEditText mStateEdit;
    @BindView(R.id.module_order_refill_delivery_zipcode) ClearEditText mZipcodeEdit;

    @BindView(R.id.module_order_refill_delivery_terms_list) StaticListView mTermsList;
    @BindView(R.id.module_order_refill_delivery_terms_text) SpannableTextView mTermsText;
    @BindView(R.id.module_order_refill_delivery_medications_list) StaticListView mMedsActiveView;
    @BindView(R.id.module_order_refill_delivery_medications_empty_text) TextView mMedsEmptyText;
    @BindView(R.id.module_order_refill_delivery_medications_label) TextView mMedsLabel;

    @BindView(R.id.module_order_refill_delivery_allergies) ClearEditText mAllergiesTxt;
    @BindView(R.id.module_order_refill_delivery_special_instructions) ClearEditText mSpecialInstructionsTxt;

    /**
     * Shown only when at least one active medication appears in the previous order's medication
     * ids.
     */
    @BindView(R.id.module_order_refill_delivery_need_a_refill) TextView mQuestionsOnPreviousOrdersBton;
    /**
     * Recreated on every click, so it always refers to the most recently shown dialog.
     */
    private QuestionsOnPrevOrdersDialog mQuestionsOnPrevOrders;

    /**
     * Set only from successful RestoreContentEvent results for the dossier and contact loads.
     */
    private Dossier mDossier;
    private Contact mContact;

    /**
     * Built once in onCreate and reused each time a loader or content load starts for this
     * fragment.
     */
    private PreparedQuery<Card> mInsuranceCardsQuery;
    private BoldArrayAdapter mStateAdapter;
    private TermsAdapter mTermsAdapter;
    private MedicationStaticListAdapter mMedsAdapter;
    private QueryBuilder<Contact, Long> mContactQuery;
    private QueryBuilder<Dossier, Long> mDossierQuery;
    private QueryBuilder<Order, Long> mOrderQuery;
    private PreparedQuery<Medication> mMedicationsQuery;
    private PreparedQuery<Order> mOrderPreparedQuery;
    /**
     * Set to the parent fragment in onAttach and cleared in onDetach, so calls on it are valid
     * only while the fragment is attached.
     */
    private PageFragmentCallback mCallbacks;
    private PageAnalyticsCallback mPageAnalyticsCallback;

    /**
     * Kept as fields so that onDestroyView removes exactly the instances that onViewCreated added.
     */
    private TextWatcher mFirstNameTextWatcher;
    private TextWatcher mLastNameTextWatcher;
    private TextWatcher mAddressLine1TextWatcher;
    private TextWatcher mAddressLine2TextWatcher;
    private TextWatcher mStateTextWatcher;
    private TextWatcher mCityTextWatcher;
    private TextWatcher mZipcodeTextWatcher;
    private TextWatcher mPhoneTextWatcher;
    private TextWatcher mAllergiesTextWatcher;
    private TextWatcher mSpecialInstructionsTextWatcher;
    private SimpleTextWatcher mBirthdayTextWatcher;

    /**
     * Localized spinner labels. Page data and orders store gender as "m" or "f", and these strings
     * translate between the two forms.
     */
    private String mMaleStr;
    private String mFemaleStr;

    private String mKey;
    /**
     * Holds the data bundle for every field on this page. It is obtained from the parent through
     * mCallbacks.onGetPage(mKey) in onCreate.
     */
    OrderPatientInfoPage mPage;
    private int mZipcodeLength;
    /**
     * Order passed in the URI arguments under "order". It is null when no order is being resumed.
     */
    private Order mResumedOrder;
    /**
     * Case-insensitive TreeSet, so "Latex" and "latex" count as one entry, and the joined text
     * comes out sorted alphabetically.
     */
    private Set<String> mAllergies;
    private List<Medication> mAllMedications;
    private List<Medication> mActiveMedications;
    /**
     * Cleared and then replaced with the previous order's list on each medication load. It stays
     * empty when there is no previous order.
     */
    private List<String> mPreviouslyOrderedMedicationIds;
    /**
     * Zero means no medication was requested in the URI. Otherwise it is the local id that
     * MedsPostLoaderProcessor looks for as the default selection.
     */
    public long mDefaultMedicationId;
    /**
     * Starts as the fallback instance so it is never null, and is replaced by the parent fragment
     * at the end of onCreate.
     */
    ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * Read from the "offerName" URI parameter. It narrows the order queries and the order saved
     * for this page.
     */
    private String mOfferName;
    /**
     * True from the start of validation until the save completes or fails. While true,
     * onMoveToNextPage consumes the click without starting another request.
     */
    private boolean mIsMoveToNextInProgress;

    /**
     * The key picks the wizard page returned by the parent in onCreate. The URI supplies the
     * person id and the optional "order", "offerName" and "medicationLocalId" values read there.
     */
    public static OrderPatientInfoFragment newInstance(final Uri uri, String key) {
        final Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        args.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
        final OrderPatientInfoFragment fragment = new OrderPatientInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Selects the non-deleted cards of the person in the URI, newest first because created_at is
     * ordered descending. A SQLException is rethrown unchecked, so a broken query fails in
     * onCreate instead of later inside the loader.
     */
    private static PreparedQuery<Card> buildInsuranceCardsQuery(Content content, Uri uri) {
        try {
            QueryBuilder<Card, Long> qb = ((CardDao) content.getDao(Card.class)).queryBuilder();
            qb.orderBy("created_at", false);
            final Where<Card, Long> where = qb.where();
            where.eq("person_local_id", ModuleUri.getPersonId(uri));
            where.and().eq("is_deleted", false);
            return qb.prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Depends on onAttach having run first, because mCallbacks is used here. The parent fragment
     * must also implement ModuleCallback, or the cast at the end throws ClassCastException.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mKey = getArguments().getString(ARG_KEY);
        // The parent must return an OrderPatientInfoPage for this key, or the cast throws.
        mPage = (OrderPatientInfoPage) mCallbacks.onGetPage(mKey);
        mResumedOrder = (Order) ModuleUri.getParcelableArguments(getUri(), "order");
        mInsuranceCardsQuery = buildInsuranceCardsQuery(Content.getInstance(), getUri());
        mContactQuery = buildContactQuery();
        mDossierQuery = buildDossierQuery();
        mOfferName = ModuleUri.getParameter(getUri(), "offerName");
        long personId = ModuleUri.getPersonId(getUri());
        mOrderQuery = OrderQuery.buildOrderQuery(personId, mOfferName);
        mOrderPreparedQuery = OrderQuery.buildOrderPreparedQuery(personId, true, mOfferName);
        mTermsAdapter = new TermsAdapter(getActivity());
        // Read here so the value is available for the life of the fragment.
        mZipcodeLength = getResources().getInteger(R.integer.zipcode_length);
        mAllergies = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        // Reset to zero on each creation, so a missing "medicationLocalId" parameter means no
        // default medication.
        mDefaultMedicationId = 0;
        if (ModuleUri.isParameterExist(getUri(), "medicationLocalId")) {
            // Long.parseLong throws NumberFormatException when the parameter is not a whole
            // number, which aborts onCreate.
            mDefaultMedicationId = Long.parseLong(ModuleUri.getParameter(getUri(), "medicationLocalId"));
        }
        mMedicationsQuery = MedicationQuery.buildMedicationRefillQuery(getUri());
        mActiveMedications = new ArrayList<>();
        mPreviouslyOrderedMedicationIds = new ArrayList<>();
        // Created before the view exists. It is attached to mMedsActiveView in onViewCreated and
        // filled in onLoadFinished.
        mMedsAdapter = new MedicationStaticListAdapter(getActivity(), getUri(), mPage, mCallbacks, true);
        mMaleStr = getString(R.string.gender_male);
        mFemaleStr = getString(R.string.gender_female);
        setCallback((ModuleCallback) getParentFragment());
    }

    /**
     * Returns the unprepared builder, matching all dossiers of the URI's person. The content edit
     * load takes it as is.
     */
    private QueryBuilder<Dossier, Long> buildDossierQuery() {
        try {
            QueryBuilder<Dossier, Long> qb = ((DossierDao) content().getDao(Dossier.class)).queryBuilder();
            final Where<Dossier, Long> where = qb.where();
            where.eq("person_local_id", ModuleUri.getPersonId(getUri()));
            return qb;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same shape as buildDossierQuery, filtering contacts by the URI's person local id.
     */
    private QueryBuilder<Contact, Long> buildContactQuery() {
        try {
            QueryBuilder<Contact, Long> qb = ((ContactDao) content().getDao(Contact.class)).queryBuilder();
            final Where<Contact, Long> where = qb.where();
            where.eq("person_local_id", ModuleUri.getPersonId(getUri()));
            return qb;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void setCallback(ModuleCallback callback) {
        mCallback = callback;
    }

    /**
     * The bound views are used right after super returns, so the base call must already have
     * inflated getLayoutId() and bound the fields.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);
        // Picking an autocomplete suggestion calls onItemClick, which fetches that place's
        // details.
        mAddressLine1Edit.setOnItemClickListener(this);
        mContainer.setIntercepTouchListener(this);
        return v;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_order_refill_delivery_info;
    }

    /**
     * Watchers are created and attached before any field is filled. Text set by updateFields at
     * the end therefore reaches the watchers the same way typed input does.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mFirstNameTextWatcher = createTextWatcher(OrderPatientInfoPage.FIRST_NAME_KEY);
        mLastNameTextWatcher = createTextWatcher(OrderPatientInfoPage.LAST_NAME_KEY);
        mAddressLine1TextWatcher = createTextWatcher(OrderPatientInfoPage.ADDRESS_LINE_1_KEY);
        mAddressLine2TextWatcher = createTextWatcher(OrderPatientInfoPage.ADDRESS_LINE_2_KEY);
        mStateTextWatcher = createTextWatcher(OrderPatientInfoPage.STATE_KEY);
        mCityTextWatcher = createTextWatcher(OrderPatientInfoPage.CITY_KEY);
        mZipcodeTextWatcher = createTextWatcher(OrderPatientInfoPage.ZIPCODE_KEY);
        mPhoneTextWatcher = createTextWatcher(OrderPatientInfoPage.PHONE_KEY);
        mAllergiesTextWatcher = createTextWatcher(OrderPatientInfoPage.ALLERGIES_KEY);
        mSpecialInstructionsTextWatcher = createTextWatcher(OrderPatientInfoPage.SPECIAL_INSTRUCTIONS_KEY);
        // The birthday picker gets its own watcher class instead of a key-based one.
        mBirthdayTextWatcher = new OrderPatientInfoFragmentBirthdayTextWatcher(this);

        // Autocomplete over the fixed state list. A threshold of 1 shows suggestions after the
        // first typed character.
        mStateAdapter = new BoldArrayAdapter(getActivity(), R.layout.autocomplete_result_item, R.id.result_text,
                getResources().getStringArray(R.array.us_states));
        mStateEdit.setAdapter(mStateAdapter);
        mStateEdit.setThreshold(1);

        mFirstNameEdit.addTextChangedListener(mFirstNameTextWatcher);
        mLastNameEdit.addTextChangedListener(mLastNameTextWatcher);
        mAddressLine1Edit.addTextChangedListener(mAddressLine1TextWatcher);
        mAddressLine2Edit.addTextChangedListener(mAddressLine2TextWatcher);
        mStateEdit.addTextChangedListener(mStateTextWatcher);
        mCityEdit.addTextChangedListener(mCityTextWatcher);
        mZipcodeEdit.addTextChangedListener(mZipcodeTextWatcher);
        mPhoneNumber.addTextChangedListener(mPhoneTextWatcher);
        mBirthdatePicker.addTextChangedListener(mBirthdayTextWatcher);
        mAllergiesTxt.addTextChangedListener(mAllergiesTextWatcher);
        mSpecialInstructionsTxt.addTextChangedListener(mSpecialInstructionsTextWatcher);
        // Each setup call reads the values already stored in the page bundle, so a recreated view
        // shows what was entered before.
        setupAreYouPregnantUi();
        setupGenderUi();
        setupTermsUi();
        setupAllergies();
        setupSpecialInstructions();

        mTermsText.setText(R.string.module_order_refill_terms);
        final String clickableText = getString(R.string.module_order_refill_terms_clickable_part);
        // Only the clickableText part of the terms string is colored with the theme's primary
        // color and made clickable.
        mTermsText.clickify(CareDroidTheme.getInstance().getPrimaryColor(), true,
                new OrderPatientInfoFragmentTermsLinkClickListener(this, clickableText), clickableText);

        mMedsActiveView.setAdapter(mMedsAdapter);

        // Resumed-order values are applied last, after the adapters and listeners are in place.
        updateFields(mResumedOrder);
    }

    /**
     * Restores the stored text only when it is non-empty, so an empty stored value leaves the
     * field untouched.
     */
    private void setupSpecialInstructions() {
        String specialInstructions = mPage.getData().getString(OrderPatientInfoPage.SPECIAL_INSTRUCTIONS_KEY);
        if (!TextUtils.isEmpty(specialInstructions)) {
            updateSpecialInstructions(specialInstructions);
        }
    }

    /**
     * An empty stored value makes updateAllergies collect allergic medications instead. Before the
     * medication loader finishes, mAllMedications is null, so the set stays empty and the field
     * shows the "no allergies" text. A stored "Peanuts" is added to the set and shown as is.
     */
    private void setupAllergies() {
        String allergies = mPage.getData().getString(OrderPatientInfoPage.ALLERGIES_KEY);
        updateAllergies(allergies);
    }

    /**
     * Removing VALIDATION_KEY makes onMoveToNextPage ask the server to validate again on the next
     * attempt. Callers pass false when the change cannot affect validation, such as storing the
     * SSN.
     */
    final void notifyPageDataChanged(boolean invalidateValidation) {
        if (invalidateValidation) {
            mPage.getData().remove(OrderPatientInfoPage.VALIDATION_KEY);
        }
        mPage.notifyDataChanged();
    }

    /**
     * Five fixed terms strings, shown in the order added. The adapter is attached only when the
     * view exists.
     */
    private void setupTermsUi() {
        if (ensureView()) {
            List<String> items = new ArrayList<String>();
            items.add(getString(R.string.order_flow_terms_1));
            items.add(getString(R.string.order_flow_terms_2));
            items.add(getString(R.string.order_flow_terms_3));
            items.add(getString(R.string.order_flow_terms_4));
            items.add(getString(R.string.order_flow_terms_5));
            mTermsAdapter.setData(items);
            mTermsList.setAdapter(mTermsAdapter);
        }
    }

    /**
     * Visibility is set once here and afterwards through refreshAreYouPregnantUi when gender
     * changes.
     */
    private void setupAreYouPregnantUi() {
        mAreYouPregnant.setOnItemSelectedListener(new OrderPatientInfoFragmentPregnancyItemSelectedListener(this));
        refreshAreYouPregnantUi();
    }

    /**
     * With no stored gender, the spinner's current selection is written into the page data.
     * Otherwise the stored value is passed to the spinner.
     */
    private void setupGenderUi() {
        mGender.setOnItemSelectedListener(new OrderPatientInfoFragmentGenderItemSelectedListener(this));

        final String gender = mPage.getData().getString(OrderPatientInfoPage.GENDER_KEY);
        if (TextUtils.isEmpty(gender)) {
            updateGender();
        } else {
            mGender.setSelection(gender);
        }
    }

    /**
     * The localized female or male label is stored as "f" or "m". Any other selection is stored
     * unchanged. Validation is invalidated only when the stored value changes: with "f" already
     * stored and the female label selected, nothing is invalidated.
     */
    final void updateGender() {
        final String oldGender = mPage.getData().getString(OrderPatientInfoPage.GENDER_KEY);
        final String gender = mGender.getSelectedItem();
        String newGender = gender;

        if (isFemale()) {
            newGender = "f";
        } else if (isMale()) {
            newGender = "m";
        }

        mPage.getData().putString(OrderPatientInfoPage.GENDER_KEY, newGender);

        boolean invalidateValidation = !TextUtils.equals(oldGender, newGender);
        notifyPageDataChanged(invalidateValidation);
    }

    /**
     * Stores a tri-state Serializable Boolean: true, false, or null when neither yes nor no is
     * selected.
     */
    final void updatePregnancy() {
        final String isPregnantStr = mAreYouPregnant.getSelectedItem();
        final Boolean newIsPregnant;
        if (TextUtils.equals(isPregnantStr, getString(R.string.boolean_true))) {
            newIsPregnant = true;
        } else if (TextUtils.equals(isPregnantStr, getString(R.string.boolean_false))) {
            newIsPregnant = false;
        } else {
            newIsPregnant = null;
        }

        final Boolean oldIsPregnant = (Boolean) mPage.getData().getSerializable(OrderPatientInfoPage.PREGNANT_KEY);
        mPage.getData().putSerializable(OrderPatientInfoPage.PREGNANT_KEY, newIsPregnant);
        boolean invalidateValidation = oldIsPregnant != newIsPregnant;
        notifyPageDataChanged(invalidateValidation);
    }

    /**
     * GONE, not INVISIBLE, so the question takes no space when the selected gender is not female.
     */
    final void refreshAreYouPregnantUi() {
        final int visibility = isFemale() ? View.VISIBLE : View.GONE;
        mAreYouPregnantLabel.setVisibility(visibility);
        mAreYouPregnant.setVisibility(visibility);
    }

    private boolean isFemale() {
        return TextUtils.equals(mFemaleStr, mGender.getSelectedItem());
    }

    private boolean isMale() {
        return TextUtils.equals(mMaleStr, mGender.getSelectedItem());
    }

    /**
     * Every plain text field shares one watcher class, told apart by the page data key it writes.
     */
    private TextWatcher createTextWatcher(String key) {
        return new OrderPatientInfoFragmentFieldTextWatcher(this, key);
    }

    /**
     * The parent fragment must implement both callback interfaces, or the casts throw
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (PageFragmentCallback) getParentFragment();
        mPageAnalyticsCallback = (PageAnalyticsCallback) getParentFragment();
    }

    /**
     * The contact load starts a chain: its result triggers the dossier load, and the dossier
     * result initializes the cards loader again. Cards and medications also start here through
     * LoaderManager.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initContactLoader();
        getLoaderManager().initLoader(INSURANCE_CARDS_LOADER_ID, null, this);
        getLoaderManager().initLoader(MEDICATION_LOADER_ID, null, this);
    }

    /**
     * The loaders are destroyed so that a recreated view starts fresh ones. The watchers added in
     * onViewCreated are removed before super tears the view down.
     */
    @Override
    public void onDestroyView() {
        getLoaderManager().destroyLoader(INSURANCE_CARDS_LOADER_ID);
        getLoaderManager().destroyLoader(MEDICATION_LOADER_ID);
        mFirstNameEdit.removeTextChangedListener(mFirstNameTextWatcher);
        mLastNameEdit.removeTextChangedListener(mLastNameTextWatcher);
        mAddressLine1Edit.removeTextChangedListener(mAddressLine1TextWatcher);
        mAddressLine2Edit.removeTextChangedListener(mAddressLine2TextWatcher);
        mStateEdit.removeTextChangedListener(mStateTextWatcher);
        mCityEdit.removeTextChangedListener(mCityTextWatcher);
        mZipcodeEdit.removeTextChangedListener(mZipcodeTextWatcher);
        mPhoneNumber.removeTextChangedListener(mPhoneTextWatcher);
        mBirthdatePicker.removeTextChangedListener(mBirthdayTextWatcher);
        mAllergiesTxt.removeTextChangedListener(mAllergiesTextWatcher);
        mSpecialInstructionsTxt.removeTextChangedListener(mSpecialInstructionsTextWatcher);
        mContainer.setIntercepTouchListener(null);
        super.onDestroyView();
    }

    /**
     * Returns null for any id other than the two list loaders. Each loader runs a post-processor
     * after its query, and its return value becomes result.getProcessedData().
     */
    @Override
    public Loader onCreateLoader(final int id, Bundle args) {
        new StringBuilder("onCreateLoader(): loaderId=").append(id);

        OrmliteSessionListLoader loader = null;
        if (id == INSURANCE_CARDS_LOADER_ID) {
            loader = Content.getInstance().getSyncableDao(Card.class, true)
                    .getSessionListLoader(getActivity(), mInsuranceCardsQuery, true,
                            new BarcodeMetadataPostProcessor(getUri(), content()));
        } else if (id == MEDICATION_LOADER_ID) {
            loader = Content.getInstance().getSyncableDao(Medication.class, true)
                    .getSessionListLoader(getActivity(), mMedicationsQuery, true, new MedsPostLoaderProcessor(getUri()));
        }
        return loader;
    }

    @Override
    public void onLoadFinished(final Loader loader, LoaderResult result) {
        // Late results for a destroyed view, and results without data, are dropped.
        if (!ensureView() || result == null) {
            return;
        }
        if (result.data == null) {
            return;
        }

        int loaderId = loader.getId();
        if (loaderId == INSURANCE_CARDS_LOADER_ID) {
            if (!ensureView()) {
                return;
            }

            // With zero cards the barcode fallback is never reached, because it sits inside this
            // branch.
            if (result.getCount() > 0) {
                // Here result.data is always a List of Cards. If we find a card with an address we
                // use it (the list is sorted by created date , so the first one with an address is
                // the one we want).
                final List<Card> cards = (List<Card>) result.data; // null is safe here
                CardData cardData = null;
                if (cards != null) {
                    for (Card card : cards) {
                        if (card.mCardData != null && !TextUtils.isEmpty(card.mCardData.mAddressStreet)) {
                            cardData = card.mCardData;
                            break;
                        }
                    }
                }
                // Otherwise fall back to the stored driver's license barcode data
                if (cardData == null && result.getProcessedData() != null) {
                    cardData = (CardData) result.getProcessedData();
                }
                // Each text field is filled only when it is empty, so typed input and earlier
                // prefills from the resumed order or contact take precedence over card data.
                if (cardData != null) {
                    if (!TextUtils.isEmpty(cardData.mAddressCity) && TextUtils.isEmpty(mCityEdit.getText())) {
                        mCityEdit.setText(cardData.mAddressCity);
                    }
                    if (!TextUtils.isEmpty(cardData.mAddressJurisdictionCode) && TextUtils.isEmpty(mStateEdit.getText())) {
                        mStateEdit.setText(cardData.mAddressJurisdictionCode);
                    }
                    if (!TextUtils.isEmpty(cardData.mAddressPostalCode) && TextUtils.isEmpty(mZipcodeEdit.getText())) {
                        mZipcodeEdit.setText(cardData.mAddressPostalCode);
                    }
                    if (!TextUtils.isEmpty(cardData.mAddressStreet) && TextUtils.isEmpty(mAddressLine1Edit.getText())) {
                        mAddressLine1Edit.setText(cardData.mAddressStreet);
                        mAddressLine2Edit.setText(cardData.mAddressStreet2);
                        fetchDetailsForAddress(cardData.mAddressStreet);
                    }
                    // The birthdate is set only when the picker has no date and the card's date
                    // parses to a non-null Date.
                    if (!TextUtils.isEmpty(cardData.mDateOfBirth) && TextUtils.isEmpty(mBirthdatePicker.getDateStr())) {
                        final Date date = cardData.getDateOfBirth();
                        if (date != null) {
                            mBirthdatePicker.setDate(date.getTime());
                        }
                    }
                    // Gender code 1 selects the male label and 2 the female label. Any other code
                    // leaves the spinner as it is. Unlike the text fields, this replaces a gender
                    // that is already selected.
                    switch (cardData.getGender()) {
                        case 1:
                            mGender.setSelection(mMaleStr);
                            break;
                        case 2:
                            mGender.setSelection(mFemaleStr);
                            break;
                        default:
                            break;
                    }
                    Analytics.getInstance().trackDebugDriversLicenseParse(true, "Patient info", null);
                }
            }
        } else if (loaderId == MEDICATION_LOADER_ID) {
            // The processed data is the AdapterResult built by MedsPostLoaderProcessor for the
            // same load.
            final AdapterResult adapterResult = (AdapterResult) result.getProcessedData();
            if (adapterResult.status == ERROR_NONE) {
                // Medication is marked required, so the page's missing-data check can ask for a
                // selection.
                mPage.getData().putBoolean(OrderPatientInfoPage.MEDICATION_REQUIRED, true);

                mMedsLabel.setVisibility(View.VISIBLE);
                mMedsActiveView.setVisibility(View.VISIBLE);
                mMedsEmptyText.setVisibility(View.GONE);

                Order previousOrder = adapterResult.order;

                mAllMedications = adapterResult.allMedications;
                mActiveMedications = adapterResult.activeMedications;

                mPreviouslyOrderedMedicationIds.clear();
                if (previousOrder != null) {
                    // Replaces the list reference rather than copying into it, so later clears act
                    // on the previous order's list.
                    mPreviouslyOrderedMedicationIds = previousOrder.getPreviouslyOrderedMedicationIds();
                }

                // The button is shown only if some active medication's id appears among the
                // previously ordered ids. For example, with active ids A and B and previous ids B
                // and C, the match on B shows it.
                boolean hasPrevOrderedActiveMedication = false;
                for (Medication medication : mActiveMedications) {
                    if (mPreviouslyOrderedMedicationIds.contains(medication.getId())) {
                        hasPrevOrderedActiveMedication = true;
                        break;
                    }
                }
                mQuestionsOnPreviousOrdersBton.setVisibility(hasPrevOrderedActiveMedication ? View.VISIBLE : View.GONE);
                mMedsAdapter.setPreviouslyOrderedMedicationIds(mPreviouslyOrderedMedicationIds);
                mMedsAdapter.setData(mActiveMedications);
                // Selection priority: the medication named by "medicationLocalId", then a
                // non-empty medication list from the previous order, then every active medication.
                Medication defaultMedication = adapterResult.defaultMedication;
                if (defaultMedication != null) {
                    mMedsAdapter.setSelectedMedications(Collections.singletonList(defaultMedication));
                } else {
                    if (previousOrder != null && previousOrder.mMedicationList != null && !previousOrder.mMedicationList.isEmpty()) {
                        mMedsAdapter.setSelectedMedications(previousOrder.mMedicationList);
                    } else {
                        mMedsAdapter.selectAllMedications();
                    }
                }
                if (previousOrder != null) {
                    updateSpecialInstructions(previousOrder.mSpecialInstructions);
                }
                // Adds every medication flagged allergic to the allergy set and rewrites the
                // field.
                updateMedAllergies();
            } else if (adapterResult.status == ERROR_NO_MEDICATIONS) {
                // With no medications at all, the whole section is hidden and medication is not
                // required.
                mPage.getData().putBoolean(OrderPatientInfoPage.MEDICATION_REQUIRED, false);
                mMedsActiveView.setVisibility(View.GONE);
                mMedsEmptyText.setVisibility(View.GONE);
                mMedsLabel.setVisibility(View.GONE);
            } else if (adapterResult.status == ERROR_MEDICATION_REFILL_FALSE) {
                // When every medication is inactive, the explanatory text is shown and medication
                // still counts as required.
                mPage.getData().putBoolean(OrderPatientInfoPage.MEDICATION_REQUIRED, true);
                mMedsEmptyText.setText(getString(R.string.module_orders_refill_false));
                mMedsActiveView.setVisibility(View.GONE);
                mMedsLabel.setVisibility(View.VISIBLE);
                mMedsEmptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateFields(Order previousOrder) {
        // The resumed order is read from the URI arguments and may be null for a new order, in
        // which case no field is changed. Names and address fill only empty fields, but
        // gender, pregnancy and birthdate overwrite the current values.
        if (previousOrder == null) {
            return;
        }
        if (!TextUtils.isEmpty(previousOrder.mFirstName) && TextUtils.isEmpty(mFirstNameEdit.getText().toString())) {
            mFirstNameEdit.setText(previousOrder.mFirstName);
        }
        if (!TextUtils.isEmpty(previousOrder.mLastName) && TextUtils.isEmpty(mLastNameEdit.getText().toString())) {
            mLastNameEdit.setText(previousOrder.mLastName);
        }
        if (!TextUtils.isEmpty(previousOrder.mDeliveryStreet) && TextUtils.isEmpty(mAddressLine1Edit.getText().toString())) {
            mAddressLine1Edit.setText(previousOrder.mDeliveryStreet);
            mAddressLine2Edit.setText(previousOrder.mDeliveryStreet2);
        }
        if (!TextUtils.isEmpty(previousOrder.mDeliveryCity) && TextUtils.isEmpty(mCityEdit.getText().toString())) {
            mCityEdit.setText(previousOrder.mDeliveryCity);
        }
        if (!TextUtils.isEmpty(previousOrder.mDeliveryState) && TextUtils.isEmpty(mStateEdit.getText().toString())) {
            mStateEdit.setText(previousOrder.mDeliveryState);
        }
        if (!TextUtils.isEmpty(previousOrder.mDeliveryZipCode) && TextUtils.isEmpty(mZipcodeEdit.getText().toString())) {
            mZipcodeEdit.setText(previousOrder.mDeliveryZipCode);
        }
        if (!TextUtils.isEmpty(previousOrder.mDeliveryPhoneNumber) && TextUtils.isEmpty(mPhoneNumber.getText().toString())) {
            mPhoneNumber.setText(previousOrder.mDeliveryPhoneNumber);
        }
        if (!TextUtils.isEmpty(previousOrder.mGender)) {
            String gender = previousOrder.mGender;
            if (TextUtils.equals(gender, "m")) {
                gender = mMaleStr;
            } else if (TextUtils.equals(gender, "f")) {
                gender = mFemaleStr;
            }
            if (!TextUtils.equals(gender, mGender.getSelectedItem())) {
                mGender.setSelection(gender);
                updateGender();
                refreshAreYouPregnantUi();
            }
        }
        if (previousOrder.mIsPregnant != null) {
            mAreYouPregnant.setSelection(previousOrder.mIsPregnant ? getString(R.string.boolean_true) : getString(R.string.boolean_false));
            updatePregnancy();
        }
        if (!TextUtils.isEmpty(previousOrder.mBirthdate)
                && !TextUtils.equals(mBirthdatePicker.getDateStr(), previousOrder.mBirthdate)) {
            mBirthdatePicker.setDate(previousOrder.mBirthdate);
        }
    }

    private void updateFields(Contact contact) {
        final String address = contact.getAddress();
        if (!TextUtils.isEmpty(address) && TextUtils.isEmpty(mAddressLine1Edit.getText().toString())) {
            mAddressLine1Edit.setText(address);
            fetchDetailsForAddress(address);
        }
        final String phoneContactHome = contact.getPhoneNumberHome();
        final String phoneContactCell = contact.getPhoneNumberCell();
        final String phoneContactWork = contact.getPhoneNumberWork();

        String defaultPhone = "";
        if (!TextUtils.isEmpty(phoneContactCell)) {
            defaultPhone = phoneContactCell;
        } else if (!TextUtils.isEmpty(phoneContactHome)) {
            defaultPhone = phoneContactHome;
        } else if (!TextUtils.isEmpty(phoneContactWork)) {
            defaultPhone = phoneContactWork;
        }
        if (TextUtils.isEmpty(mPhoneNumber.getText().toString())) {
            mPhoneNumber.setText(defaultPhone);
        }

        String fullName = contact.getFullName();
        if (!TextUtils.isEmpty(fullName)) {
            if (TextUtils.isEmpty(mFirstNameEdit.getText().toString())) {
                mFirstNameEdit.setText(contact.getFirstName());
            }
            if (TextUtils.isEmpty(mLastNameEdit.getText().toString())) {
                mLastNameEdit.setText(contact.getLastName());
            }
        }
    }

    /**
     * The birthdate comes from the dossier's calendar only when the picker text is empty. The
     * dossier's gender applies only when the resumed order has no gender, so the order's choice
     * wins. An unknown code keeps the current selection, which matches, so nothing is updated.
     */
    private void updateFields(Dossier dossier) {
        String birthDate = dossier.getBirthDate();
        if (!TextUtils.isEmpty(birthDate) && TextUtils.isEmpty(mBirthdatePicker.getText().toString())) {
            Calendar calendar = dossier.getBirthDateCalendar();
            mBirthdatePicker.setDate(calendar);
        }
        final String gender = dossier.getGender();
        if (!TextUtils.isEmpty(gender) && (mResumedOrder == null || TextUtils.isEmpty(mResumedOrder.mGender))) {
            String newGender = mGender.getSelectedItem();
            switch (gender) {
                case "m":
                    newGender = mMaleStr;
                    break;
                case "f":
                    newGender = mFemaleStr;
                    break;
            }
            if (!TextUtils.equals(newGender, mGender.getSelectedItem())) {
                mGender.setSelection(newGender);
                updateGender();
                refreshAreYouPregnantUi();
            }
        }
    }

    /**
     * Nothing is released here, so the adapters keep showing the last delivered lists.
     */
    @Override
    public void onLoaderReset(final Loader loader) {
    }

    @Override
    public void onSegmentPeopleLoaded(final Person person) {
        super.onSegmentPeopleLoaded(person);
    }

    /**
     * Skips starting a second load while one with the same id is pending. The result arrives as a
     * RestoreContentEvent handled in onRestoreContent.
     */
    private void initContactLoader() {
        if (!content().getEdit().hasLoadTask(CONTACT_LOADER_ID)) {
            content().getEdit().load(CONTACT_LOADER_ID, Contact.class, mContactQuery, null);
        }
    }

    private void initDossierLoader() {
        if (!content().getEdit().hasLoadTask(DOSSIER_LOADER_ID)) {
            content().getEdit().load(DOSSIER_LOADER_ID, Dossier.class, mDossierQuery, null);
        }
    }

    /**
     * The contact result starts the dossier load whether or not it succeeded, so the dossier
     * prefill still runs without a contact. A successful dossier result fills fields, adds its
     * allergies, and stores the SSN without invalidating validation.
     */
    @Subscribe
    public void onRestoreContent(final RestoreContentEvent event) {
        if (!ensureView()) {
            return;
        }

        if (event.getLoaderId() == CONTACT_LOADER_ID) {
            BaseCachedModel model = event.getContent();
            if (event.isSuccess() && model != null) {
                mContact = (Contact) model;
                updateFields(mContact);
            }
            initDossierLoader();
        } else if (event.getLoaderId() == DOSSIER_LOADER_ID) {
            BaseCachedModel model = event.getContent();
            if (event.isSuccess() && model != null) {
                mDossier = (Dossier) model;
                updateFields(mDossier);
                // initLoader reuses the cards loader created in onActivityCreated. Any data it
                // already holds can be delivered again now that the dossier has filled the
                // birthdate and gender.
                getLoaderManager().initLoader(INSURANCE_CARDS_LOADER_ID, null, this);
                final String allergies = mDossier.getAllergies();
                final boolean hasAllergies = !TextUtils.isEmpty(allergies);
                if (hasAllergies) {
                    updateAllergies(allergies);
                }
                mPage.getData().putString(OrderPatientInfoPage.SSN_KEY, mDossier.getSsn());
                notifyPageDataChanged(false);
            }
        } else if (event.getLoaderId() == VALIDATED_ORDER_LOADER_ID) {
            // The validated order is present once a load was done. An empty order state is treated
            // like a failure: the page is unlocked and the retry toast is shown.
            hideProgressDialog();
            BaseCachedModel model = event.getContent();
            if (event.isSuccess() && model != null) {
                Order order = (Order) model;
                if (!TextUtils.isEmpty(order.mOrderState)) {
                    // The validation outcome is stored before saving, so later onMoveToNextPage
                    // calls see VALIDATION_KEY and do not validate again. The page stays locked
                    // until the save completes.
                    mPage.getData().putString(OrderPatientInfoPage.VALIDATION_KEY,
                            order.isCannotServeYet() ? "validation_failed" : "validation_succeeded");
                    notifyPageDataChanged(false);
                    OrderSaver.saveOrder(ORDER_SAVER_ID, getUri(), mCallbacks.getCurrentPageSequence(), mOfferName);
                } else {
                    final Exception ex = new Exception("Order.state is empty");
                    lockPage(false);
                    hideProgressDialog();
                    toastTryAgain(ex);
                }
            } else {
                lockPage(false);
                hideProgressDialog();
                toastTryAgain(event.getResult());
            }
        }

    }

    /**
     * The save completion is the last step of the next-page chain: the page is unlocked and the
     * wizard advances.
     */
    @Subscribe
    public void onContentOperation(final ContentOperationEvent event) {
        if (!ensureView()) {
            return;
        }

        if (event.getLoaderId() == ORDER_SAVER_ID) {
            lockPage(false);
            hideProgressDialog();
            mCallbacks.moveToNextPage();
        }
    }

    /**
     * Each failure is sent to the bug report with its exception before the user sees the retry
     * message.
     */
    private void toastTryAgain(Exception e) {
        CareDroidBugReport.reportWithException(TAG, "Failed to process order on the patient info screen", e);
        CareDroidToast.showTextResource(getActivity(), R.string.module_order_refill_delivery_try_again,
                CareDroidToast.Style.ALERT);
    }

    /**
     * The address field filters its suggestions for the given text and reports to the listener
     * object.
     */
    private void fetchDetailsForAddress(String address) {
        mAddressLine1Edit.filter(address, new OrderPatientInfoFragmentAddressFilterListener(this));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
        mPageAnalyticsCallback = null;
    }

    @Override
    protected boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fetchPlaceDetails(position);
    }

    /**
     * The clicked suggestion is looked up by position in the field's adapter. Its details come
     * back as a PlaceDetailsEvent carrying PLACE_DETAILS_ID.
     */
    final void fetchPlaceDetails(int position) {
        if (ensureView()) {
            PlacesApiUtils.fetchPlaceDetails(
                    getActivity(), mAddressLine1Edit.getAdapter().getItem(position), PLACE_DETAILS_ID);
        }
    }

    @Subscribe
    public void onPlaceDetailsRetrieved(PlaceDetailsEvent event) {
        if (!ensureView()) {
            return;
        }
        final PlacesDetailResult r = event.getResult();
        if (!ensureView()) {
            return;
        }
        if (event.getToken() == PLACE_DETAILS_ID && r != null) {
            final InfoSuggestion rs = r.getResult();
            if (rs != null) {
                final AddressComponentList address_components = rs.getAddressComponents();
                mPage.getData().putParcelable(OrderPatientInfoPage.DELIVERY_INFO_SUGGESTION_KEY, rs);
                String street_number = address_components.getLongName("street_number");
                String route = address_components.getLongName("route");
                mAddressLine1Edit.setText(
                        getString(R.string.module_order_refill_delivery_street_addr_autocomplete, street_number, route));
                mCityEdit.setText(address_components.getLongName("locality"));
                mStateEdit.setText(address_components.getShortName("administrative_area_level_1"));
                mZipcodeEdit.setText(address_components.getLongName("postal_code"));
                mAddressLine1Edit.dismissDropDown();
            }
        }
    }

    /**
     * Terms are marked accepted first, so they never show up as missing. Focus, scrolling and
     * keyboard go to the first problem in the order first name, last name, phone, birthdate. Later
     * problems only extend the toast text and analytics.
     */
    @Override
    public boolean onNextButtonClicked() {
        String message = null;
        mPage.getData().putBoolean(OrderPatientInfoPage.TERMS_ACCEPTED_KEY, true);

        final Set<String> missingKeys = mPage.getMissingDataKeys();
        boolean showKeyboard = false;
        boolean isToastShowed = false;
        View viewToBeScrolledTo = null;

        List<String> fieldsMissingForAnalytics = new ArrayList<>();
        List<String> fields = new ArrayList<>();
        if (missingKeys.contains(OrderPatientInfoPage.FIRST_NAME_KEY)) {
            fields.add(getString(R.string.module_order_refill_delivery_first_name));
            fieldsMissingForAnalytics.add("First name");
            viewToBeScrolledTo = mFirstNameEdit;
            mFirstNameEdit.requestFocus();
            showKeyboard = true;
        }
        if (missingKeys.contains(OrderPatientInfoPage.LAST_NAME_KEY)) {
            fields.add(getString(R.string.module_order_refill_delivery_last_name));
            fieldsMissingForAnalytics.add("Last name");
            if (viewToBeScrolledTo == null) {
                viewToBeScrolledTo = mLastNameEdit;
                mLastNameEdit.requestFocus();
                showKeyboard = true;
            }
        }
        // An invalid phone number counts even when its key is present. When the phone is the first
        // problem, its field error replaces the toast, so the phone never appears in the toast's
        // field list.
        if (missingKeys.contains(OrderPatientInfoPage.PHONE_KEY) || !mPhoneNumber.isValid()) {
            if (viewToBeScrolledTo == null) {
                viewToBeScrolledTo = mPhoneNumber;
                mPhoneNumber.requestFocus();
                mPhoneNumber.setError(getString(R.string.module_order_refill_delivery_phone_error));
                isToastShowed = true;
                showKeyboard = true;
            }
            fieldsMissingForAnalytics.add("Phone number");
        }
        if (missingKeys.contains(OrderPatientInfoPage.BIRTHDAY_KEY)) {
            fields.add(getString(R.string.module_order_refill_delivery_birthday));
            fieldsMissingForAnalytics.add("Birth date");
            if (viewToBeScrolledTo == null) {
                viewToBeScrolledTo = mBirthdatePicker;
                // A missing birthdate opens the picker and keeps the keyboard hidden, because the
                // date is not typed.
                mBirthdatePicker.callOnClick();
                showKeyboard = false;
            }
        }

        trackMissingFields(fieldsMissingForAnalytics);


        // The list is joined into one sentence. For [First name, Last name, Birth date] it reads
        // the incomplete-error text, a space, "First name, Last name and Birth date". Two fields
        // are joined with " and ", and one field follows the space alone.
        final int size = fields.size();
        if (size > 0 && !isToastShowed) {
            final StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.module_order_refill_delivery_incomplete_error));
            for (int i = 0; i < size; i++) {
                if (i > 0) {
                    if (i != size - 1) {
                        sb.append(", ");
                    } else {
                        sb.append(" and ");
                    }
                } else {
                    sb.append(" ");
                }
                sb.append(fields.get(i));
            }

            message = sb.toString();
        }

        // The medication message is used only when no field problem produced a message or chose a
        // view.
        if (TextUtils.isEmpty(message) && viewToBeScrolledTo == null && missingKeys.contains(OrderPatientInfoPage.MEDICATIONS_KEY)) {
            message = getString(R.string.module_order_refill_delivery_medications_error);
            viewToBeScrolledTo = mMedsLabel;
            showKeyboard = false;
        }

        if (viewToBeScrolledTo != null) {
            mScrollView.smoothScrollTo(0, viewToBeScrolledTo.getTop());
        }
        // showKeyboard is true only when a view was chosen, so it never receives null.
        // hideKeyboard falls back to the focused view.
        if (showKeyboard) {
            showKeyboard(viewToBeScrolledTo);
        } else {
            hideKeyboard(viewToBeScrolledTo);
        }

        if (!TextUtils.isEmpty(message)) {
            final CareDroidToast toast = CareDroidToast.create(getActivity(), message, CareDroidToast.Style.ALERT);
            // Center the toast so the soft keyboard does not cover it
            if (showKeyboard) {
                toast.setCentered(0);
            }
            toast.show();
        }

        // True whenever any key is missing or the phone needs correcting, including the case where
        // the phone key is present but invalid.
        return !missingKeys.isEmpty() || viewToBeScrolledTo != null;
    }

    /**
     * Nothing is reported when no field is missing. The phone's length is added only when the
     * phone was flagged.
     */
    private void trackMissingFields(List<String> missingFields) {
        if (missingFields == null || missingFields.size() <= 0) {
            return;
        }
        JSONObject extras = new JSONObject();
        Analytics.put(extras, "Fields", new JSONArray(missingFields));
        if (missingFields.contains("Phone number")) {
            Analytics.put(extras, "Phone number length", mPhoneNumber.length());
        }
        mPageAnalyticsCallback.trackPageAnalyticsAction("Patient info", "Form invalid", extras);
    }

    /**
     * Returns true to consume the click while a request is running, or when data is missing. With
     * complete data and no stored validation, going offline shows a toast, and going online locks
     * the page and starts validation. Only a stored validation result returns false and lets the
     * wizard move on.
     */
    @Override
    public boolean onMoveToNextPage() {
        if (!mIsMoveToNextInProgress && mPage.getMissingDataKeys().isEmpty()) {
            if (!mPage.getData().containsKey(OrderPatientInfoPage.VALIDATION_KEY)) { // No validation done
                if (!NetworkController.getInstance().isConnected()) {
                    CareDroidToast.showTextResource(getActivity(),
                            R.string.module_order_refill_network_error, CareDroidToast.Style.ALERT);
                    return true; // We want to consume the next button click here
                } else {
                    lockPage(true);
                    hideKeyboard(null);
                    showProgressDialog(false, R.string.module_order_refill_delivery_checking_availability);
                    requestOrderValidation();
                    return true;
                }
            }
            // Else, we already tried to validate the order if needed
            return false;
        }
        return true;
    }

    /**
     * The local flag and the wizard's page lock always change together.
     */
    private void lockPage(final boolean value) {
        mIsMoveToNextInProgress = value;
        mCallbacks.setPageLocked(value);
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.module_order_refill_delivery_title);
    }

    /**
     * Syncs the person through OrdersConnector. Progress comes back as ApiServiceEvent with
     * API_SERVICE_TOKEN as its remote id.
     */
    private void requestOrderValidation() {
        final Context context = getActivity();
        final Intent serviceIntent = ApiService.Builder.newBuilder(context)
                .withModuleConnector(OrdersConnector.class)
                .withModel(Person.class).withParentLocalId(ModuleUri.getPersonId(getUri()))
                .withToken(API_SERVICE_TOKEN).build();
        context.startService(serviceIntent);
    }

    @Subscribe
    public void onApiServiceSyncChanged(final ApiServiceEvent event) {
        if (!ensureView()) {
            return;
        }

        // Only progress 100 is handled; intermediate updates are ignored. On success, the
        // validated order is loaded with mOrderQuery, unless a load with that id is already
        // pending. On failure, the page is unlocked and the retry toast is shown.
        if (API_SERVICE_TOKEN == event.getRemoteId()) {
            final long progress = event.getProgress();
            if (progress == 100) {
                hideProgressDialog();

                // Sync is done
                if (CareAppException.isNull(event.getResult())) {
                    // Order should have been validated server-side, we can now load it
                    if (!content().getEdit().hasLoadTask(VALIDATED_ORDER_LOADER_ID)) {
                        showProgressDialog(false, R.string.loading);
                        Content.getInstance().getEdit().load(VALIDATED_ORDER_LOADER_ID, Order.class, mOrderQuery, null);
                    }
                } else {
                    lockPage(false);
                    toastTryAgain(event.getResult());
                }
            }
        }
    }

    /**
     * With a null argument, the activity's focused view is used, which can itself be null when
     * nothing has focus.
     */
    private void hideKeyboard(View v) {
        View viewToFocus = v;
        if (viewToFocus == null) {
            viewToFocus = getActivity().getCurrentFocus();
        }

        ViewUtils.setKeyboardVisible(getActivity(), viewToFocus, false);
    }

    private void showKeyboard(View v) {
        ViewUtils.setKeyboardVisible(getActivity(), v, true);
    }

    @Override
    public void onInterceptTouchEvent(MotionEvent ev) {
        // Acts only on ACTION_DOWN and only when PlatformUtils.hasLolipop() is true. It clears
        // whichever of the phone and zipcode errors is showing.
        if (ev != null && ev.getAction() == MotionEvent.ACTION_DOWN && PlatformUtils.hasLolipop()) {
            // Clear the field errors on touch
            if (!TextUtils.isEmpty(mPhoneNumber.getError())) {
                mPhoneNumber.setError(null);
            }
            if (!TextUtils.isEmpty(mZipcodeEdit.getError())) {
                mZipcodeEdit.setError(null);
            }
        }
    }

    /**
     * Runs after the card query. It reads the first metadata row of type "driver_license_barcode",
     * takes this person's entry from the deserialized barcodes, and builds CardData from its raw
     * data. Any exception, or a missing row or entry, yields null, and onLoadFinished then has no
     * fallback. It is static and gets the URI and content explicitly rather than through the
     * fragment.
     */
    private static class BarcodeMetadataPostProcessor implements LoaderResult.PostLoaderProcessor<List<Card>> {

        private final Uri uri;
        private final Content content;

        public BarcodeMetadataPostProcessor(Uri uri, Content content) {
            this.uri = uri;
            this.content = content;
        }

        @Override
        public Object postQueryProcessor(LoaderResult<List<Card>> loaderResult) {
            try {
                final Metadata metadata = content.getDao(Metadata.class).queryBuilder().where()
                        .eq("type", "driver_license_barcode").queryForFirst();
                if (metadata != null) {
                    BelovedsDriversLicenseBarcodes belovedBarcodes = BelovedsDriversLicenseBarcodes.deserialize(metadata.getValue());
                    DriversLicenseBarcode dlb = belovedBarcodes.get(ModuleUri.getPersonId(uri));
                    if (dlb != null) {
                        return CardData.create(dlb.mRawData);
                    }
                }
            } catch (Exception e) {
                // Don't bubble up exception
            }
            return null;
        }

    }

    /**
     * A non-static inner class, so it reads the fragment's current mOfferName and
     * mDefaultMedicationId when the loader runs. It also fetches the previous order for the
     * person, for reuse in onLoadFinished.
     */
    private class MedsPostLoaderProcessor implements LoaderResult.PostLoaderProcessor<List<Medication>> {

        private final Uri uri;

        public MedsPostLoaderProcessor(Uri uri) {
            this.uri = uri;
        }

        @Override
        public Object postQueryProcessor(LoaderResult loaderResult) {
            final AdapterResult result = new AdapterResult();
            result.order = OrderQuery.getOrder(ModuleUri.getPersonId(uri), mOfferName);

            result.activeMedications = new ArrayList<>();
            result.inactiveMedications = new ArrayList<>();
            result.allMedications = (List<Medication>) loaderResult.data;
            // With no requested medication (id 0) the search is considered done from the start.
            // Otherwise the first medication whose local id matches becomes the default.
            boolean defaultExists = mDefaultMedicationId == 0;
            for (final Medication medication : result.allMedications) {
                if (medication.isReallyActive()) {
                    result.activeMedications.add(medication);
                } else {
                    result.inactiveMedications.add(medication);
                }

                if (!defaultExists && mDefaultMedicationId == medication.getLocalId()) {
                    result.defaultMedication = medication;
                    defaultExists = true;
                }
            }

            result.status = ERROR_NONE;

            // Three medications, all inactive, give ERROR_MEDICATION_REFILL_FALSE. Three with one
            // active give ERROR_NONE. An empty list gives ERROR_NO_MEDICATIONS.
            final boolean isRefillFalse = result.allMedications != null && result.allMedications.size() != 0
                    && result.allMedications.size() == result.inactiveMedications.size();

            final boolean isMedicationsNoExist = result.allMedications == null || result.allMedications.size() == 0;
            if (isRefillFalse) {
                result.status = ERROR_MEDICATION_REFILL_FALSE;
            } else if (isMedicationsNoExist) {
                result.status = ERROR_NO_MEDICATIONS;
            }
            return result;

        }

    }

    /**
     * Carries the post-processing results to onLoadFinished. The enclosing class can read its
     * private fields because it is nested.
     */
    static final class AdapterResult extends ArrayList<List<Medication>> {

        public int status;
        private Order order;
        private List<Medication> activeMedications;
        private List<Medication> inactiveMedications;
        private List<Medication> allMedications;
        private Medication defaultMedication;

    }

    /**
     * Inflates each terms row with the themed inflater, reuses convertView when given, and sets
     * the row's text to the item string.
     */
    private static class TermsAdapter extends StaticListView.Adapter {

        private LayoutInflater inflater;

        public TermsAdapter(Context context) {
            inflater = CareDroidTheme.createThemedInflater(context);
        }

        @Override
        public View getView(Context context, View convertView, ViewGroup parent, Object item) {
            final String value = (String) item;
            View v = convertView;
            if (v == null) {
                v = inflater.inflate(R.layout.list_item_packaging_terms, parent, false);
            }
            ((TextView) v.findViewById(R.id.terms_text)).setText(value);

            return v;
        }
    }

    /**
     * Writes the page data and the field only while the view exists. When it does not, neither is
     * changed.
     */
    private void updateSpecialInstructions(String newInstructions) {
        if (ensureView()) {
            mPage.saveSpecialInstructions(newInstructions);
            mSpecialInstructionsTxt.setText(newInstructions);
        }
    }

    /**
     * A real allergy replaces the "no allergies" placeholder. A set holding only the placeholder,
     * restored from page data, becomes {"Penicillin"} after "Penicillin" is added. Empty input
     * changes nothing.
     */
    private void addAllergy(@Nullable String allergy) {
        if (!TextUtils.isEmpty(allergy)) {
            mAllergies.remove(getString(R.string.module_order_refill_i_have_no_allergies));
            mAllergies.add(allergy);
        }
    }

    /**
     * Will update text edit for allergies with a ", " separator.
     */
    private void updateAllergiesText() {
        // An empty set shows and saves the placeholder text, but the placeholder is not added to
        // the set itself.
        if (ensureView()) {
            String allergies = ListProcessor.fromCollection(mAllergies).join(", ");
            if (TextUtils.isEmpty(allergies)) {
                allergies = getString(R.string.module_order_refill_i_have_no_allergies);
            }
            mAllergiesTxt.setText(allergies);
            mPage.saveAllergies(allergies);
        }
    }

    private void updateMedAllergies() {
        updateAllergies(null);
    }

    /**
     * A non-empty string is added as a single entry, so "Peanuts, Latex" stays one item.
     */
    private void updateAllergies(@Nullable String allergies) {
        // Without given allergies, collect them from the medications marked as allergic.
        if (TextUtils.isEmpty(allergies)) {
            final int size = mAllMedications != null ? mAllMedications.size() : 0;
            for (int i = 0; i < size; ++i) {
                final Medication medication = mAllMedications.get(i);
                if (Boolean.TRUE.equals(StringExt.toBooleanOrNull(medication.getAllergic()))) {
                    addAllergy(medication.getName());
                }
            }
        } else {
            addAllergy(allergies);
        }
        updateAllergiesText();
    }

    /**
     * Any dialog with the same tag is removed in the same transaction before the new one is shown,
     * so only one is on screen. Adding the transaction to the back stack lets Back close it.
     */
    @OnClick(R.id.module_order_refill_delivery_need_a_refill)
    public void onQuestionsOnPrevOrdersClicked() {
        mPageAnalyticsCallback.trackPageAnalyticsAction("Previous Orders Help", null);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(TAG_QUESTIONS_DIALOG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        mQuestionsOnPrevOrders = QuestionsOnPrevOrdersDialog.newInstance();
        mQuestionsOnPrevOrders.setListener(this);
        mQuestionsOnPrevOrders.show(ft, TAG_QUESTIONS_DIALOG);
    }

    /**
     * Builds an inbox "add" URI for the current person with the localized subject, and asks the
     * wizard to exit to it.
     */
    @Override
    public void onSendInboxMessageClicked() {
        String subject = getString(R.string.module_order_refill_questions_about_prev_subject);
        Uri inboxUri = ModuleUri.performActionAdd().withStringArgument(subject, "subject").forPerson(getUri())
                .on("inbox").build();
        mCallbacks.onExitAsked(inboxUri);
    }

    /**
     * Fixed identifier reported for this page when the order flow is abandoned.
     */
    @Override
    public String getAbandonedPageValue() {
        return "page-delivery-information";
    }
}
