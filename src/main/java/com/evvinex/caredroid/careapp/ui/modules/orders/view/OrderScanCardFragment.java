/*
 * Shows one wizard page that asks the user to scan a card for an order or, once a scan or stored
 * card is known, shows thumbnails of its front and back. The page object fetched through the
 * parent's callback holds the shared state: the scan session id, the chosen card id, the
 * insurance-provided flag and a per-label "done" marker, which the wizard is told about through
 * notifyDataChanged. Two background tasks, one for cards and one for the order, run on Content's
 * edit queue under per-instance loader ids. Their completion arrives as bus events that copy
 * results into the page data and call refreshView. Scanner results and upload state changes also
 * arrive as bus events and are ignored unless their label or session metadata equals this page's
 * card label. The session and scan ids of each card side are kept in fields and in saved state, so
 * the thumbnails can be reloaded from the scan cache after recreation.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.content.ScanSessionTransferEvent;
import com.evvinex.caredroid.careapp.events.sync.CardsSyncEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerResult;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.model.dao.OrderDao;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsResolver;
import com.evvinex.caredroid.careapp.ui.modules.orders.AbandonedPage;
import com.evvinex.caredroid.careapp.ui.modules.orders.page.OrderScanCardInfoPage;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannersParameters;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.pods.wizardpager.ui.PageFragmentCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.WizardPageListener;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public class OrderScanCardFragment extends BaseFragment implements AbandonedPage, WizardPageListener {

    public static final String TAG = OrderScanCardFragment.class.getSimpleName();

    public static final String ARG_KEY = "key";

    /**
     * Bundle keys are built from TAG through Authorities.keyName, so they are scoped to this
     * class; KEY_CHECKBOX_TEXT goes into the arguments and the other four into saved state.
     */
    private static final String KEY_CHECKBOX_TEXT = Authorities.keyName(TAG, "checkBoxText");

    private static final String KEY_FRONT_SESSION_ID = Authorities.keyName(TAG, "frontSessionId");

    private static final String KEY_FRONT_SCAN_ID = Authorities.keyName(TAG, "frontScanId");

    private static final String KEY_BACK_SESSION_ID = Authorities.keyName(TAG, "backSessionId");

    private static final String KEY_BACK_SCAN_ID = Authorities.keyName(TAG, "backScanId");

    @BindView(android.R.id.title)
    TextView mTitle;

    @BindView(R.id.module_order_refill_card_scan_subtitle)
    TextView mSubTitle;

    @BindView(R.id.module_order_refill_card_scan_mode)
    View mCardScanMode;

    @BindView(R.id.module_order_refill_card_info_mode)
    View mCardInfoMode;

    @BindView(R.id.module_order_refill_card_info_mode_front_img)
    ImageView mCardFrontImg;

    @BindView(R.id.module_order_refill_card_info_mode_back_img)
    ImageView mCardBackImg;

    @BindView(R.id.module_order_scan_card_checkbox)
    CheckBox mCheckBox;

    @BindView(R.id.module_order_refill_card_scan_root)
    View mScanContainer;

    @BindView(R.id.module_order_refill_card_info_mode_back_root)
    View mBackRoot;

    /**
     * Starts as the fallback instance so calls through mCallback need no null check; setCallback
     * keeps that rule when given null.
     */
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    private CardLoader mCardLoader;

    /**
     * Both loader ids come from a fresh random UUID in onCreate, so each fragment instance reacts
     * only to ContentOperationEvent results of its own tasks.
     */
    private int mInsuranceLoaderId;

    private int mOrderLoaderId;

    /**
     * One third of the camera card size, computed in onCreate and applied to both thumbnails.
     */
    private int mPreviewSizeHeight;

    private int mPreviewSizeWidth;

    private String mCheckBoxText;

    /**
     * Session and scan ids of the last front and back scans; both ids of a side must be non-empty
     * for that side's image to load.
     */
    private String mFrontSessionId;

    private String mFrontScanId;

    private String mBackSessionId;

    private String mBackScanId;

    protected OrderDao mOrderDao;

    private CardsResolver mCardsResolver;

    protected PageFragmentCallback mCallbacks;

    /**
     * Wizard page whose getData() Bundle carries this page's results; resolved through mCallbacks
     * in onCreate.
     */
    OrderScanCardInfoPage mPage;

    /**
     * Order loader.
     */
    protected OrderLoader mOrderLoader;

    /**
     * Loads the first order matching the query and looks among its pending scan sessions for one
     * whose metadata equals mMetaData. It runs as a Content edit task, and the fragment reads
     * mOrder and mScanSession directly once the matching ContentOperationEvent arrives.
     */
    protected static final class OrderLoader implements RunnableExt {

        private final Context mContext;

        private final String mMetaData;

        private final QueryBuilder<Order, Long> mQuery;

        private Order mOrder;

        private ScanSession mScanSession;

        protected OrderLoader(final QueryBuilder<Order, Long> query, final String metaData, final Context context) {
            mQuery = query;
            mMetaData = metaData;
            // The application context is kept, so the loader holds no reference to the context it
            // was given.
            mContext = context.getApplicationContext();
        }

        @Override
        public final void run() throws Exception {
            // Cleared first so a rerun that finds no query, no order or no matching session leaves
            // no session from an earlier run.
            mScanSession = null;
            if (mQuery == null) {
                return;
            }

            mOrder = mQuery.queryForFirst();
            if (mOrder == null) {
                return;
            }

            final ScanSessionManager manager = ScanSessionManager.get(mContext);
            // Ids are tried in list order; a session that fails to load counts as absent, and the
            // first with equal metadata wins. TextUtils.equals treats two nulls as equal, so a
            // null mMetaData matches a session with null metadata.
            for (final String id : mOrder.getPendingScanSessionIds()) {
                ScanSession validate;
                try {
                    validate = manager.loadSession(id);
                } catch (final Exception ignored) {
                    validate = null;
                }
                if (validate != null && TextUtils.equals(validate.getMetadata(), mMetaData)) {
                    mScanSession = validate;
                    break;
                }
            }
        }
    }

    public static OrderScanCardFragment newInstance(final Uri uri, final String key) {
        // No checkbox text is passed, so the checkbox stays hidden.
        return newInstance(uri, key, null);
    }

    public static OrderScanCardFragment newInstance(final Uri uri, final String key, final String checkBoxText) {
        final Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);

        // Empty or null text is not stored, which later makes checkboxEnabled() false.
        if (!TextUtils.isEmpty(checkBoxText)) {
            args.putString(KEY_CHECKBOX_TEXT, checkBoxText);
        }

        final OrderScanCardFragment fragment = new OrderScanCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(final ModuleCallback callback) {
        mCallback = (callback == null) ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrderLoaderId = Authorities.loaderId(TAG, UUID.randomUUID().toString());
        mInsuranceLoaderId = Authorities.loaderId(TAG, UUID.randomUUID().toString());

        final Bundle args = getArguments();
        final String key = args.getString(ARG_KEY);
        // mCallbacks is set in onAttach, which runs before onCreate, so the parent fragment must
        // implement PageFragmentCallback, and the page for key must be an OrderScanCardInfoPage.
        mPage = (OrderScanCardInfoPage) mCallbacks.onGetPage(key);
        // Example: a card width of 900 px gives (int)(900 * 0.33f) = 297 px.
        mPreviewSizeWidth = (int) (CardScanCameraHost.getCardSizeWidth(getActivity()) * 0.33f);
        mPreviewSizeHeight = (int) (CardScanCameraHost.getCardSizeHeight(getActivity()) * 0.33f);
        mOrderDao = (OrderDao) Content.getInstance().getDao(Order.class);
        mCardsResolver = new CardsResolver(getActivity());
        mCardLoader = new CardLoader(getUri(), mCardsResolver);

        mCheckBoxText = args.getString(KEY_CHECKBOX_TEXT);
        // The parent fragment is also cast to ModuleCallback; a null parent leaves the fallback in
        // place.
        setCallback((ModuleCallback) getParentFragment());

        // Restores the ids written by onSaveInstanceState; on first creation they stay null until
        // a scan or the order load fills them.
        if (savedInstanceState != null) {
            mFrontSessionId = savedInstanceState.getString(KEY_FRONT_SESSION_ID);
            mBackSessionId = savedInstanceState.getString(KEY_BACK_SESSION_ID);
            mFrontScanId = savedInstanceState.getString(KEY_FRONT_SCAN_ID);
            mBackScanId = savedInstanceState.getString(KEY_BACK_SCAN_ID);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // One LayoutParams object is shared by both thumbnails, so they always get the same size
        // and margin.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mPreviewSizeWidth, mPreviewSizeHeight);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // A 16 dp left margin in pixels; at density 2.0 that is 32 px.
        final int margin = (int) (16 * getResources().getDisplayMetrics().density);
        params.setMargins(margin, 0, 0, 0);

        mTitle.setText(mPage.getTitle());
        final String subTitleResId = mPage.getSubTitle();
        if (!TextUtils.isEmpty(subTitleResId)) {
            mSubTitle.setText(subTitleResId);
            mSubTitle.setVisibility(View.VISIBLE);
        } else {
            mSubTitle.setVisibility(View.GONE);
        }
        final int backgroundColor = getResources().getColor(R.color.grey_500);
        mCardFrontImg.setLayoutParams(params);
        mCardFrontImg.setBackgroundColor(backgroundColor);
        mCardBackImg.setLayoutParams(params);
        mCardBackImg.setBackgroundColor(backgroundColor);

        if (checkboxEnabled()) {
            mCheckBox.setVisibility(View.VISIBLE);
            mCheckBox.setText(mCheckBoxText);
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking the box hides the scan area and stores false as the
                    // insurance-provided flag (unchecked stores true), then notifies the page so
                    // the wizard sees the change.
                    mScanContainer.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                    mPage.getData().putSerializable(OrderScanCardInfoPage.INSURANCE_PROVIDED_KEY, !isChecked);
                    mPage.notifyDataChanged();
                }
            });
        }

        // Both loads are queued on each view creation; their results come back through
        // onContentRestored.
        reloadOrder();
        reloadCardLoader();

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_order_refill_scan_card;
    }

    private boolean checkboxEnabled() {
        return !TextUtils.isEmpty(mCheckBoxText);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putString(KEY_FRONT_SESSION_ID, mFrontSessionId);
        outState.putString(KEY_BACK_SESSION_ID, mBackSessionId);
        outState.putString(KEY_FRONT_SCAN_ID, mFrontScanId);
        outState.putString(KEY_BACK_SCAN_ID, mBackScanId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mCallbacks = (PageFragmentCallback) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setMenuVisibility(final boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Each time the menu is made visible, the keyboard is hidden and the view is rebuilt from
        // the current page data.
        if (menuVisible) {
            ViewUtils.hideKeyboardDelayed(getActivity());
            refreshView();
        }
    }

    @OnClick(R.id.module_order_refill_card_scan_root)
    public void onCardScanClickAsked() {

        // Asks the parent to open the card scanner with the page's scanner parameters, its
        // permission-rationale type, and the person id and entity name taken from this fragment's
        // URI; the outcome returns later as a ScannerEvent.
        mCallback.onModuleActionAsked(ModuleUri.performActionScanCard()
                .withParcelableArgument(CardScannersParameters.builder()
                        .withScannerParameters(mPage.getCardScannerParameters())
                        .build(), CardScanFragment.KEY_CARD_SCANNER_PARAMS)
                .withParameter("permission_rationale_type", mPage.getPermissionRatinaleType())
                .forPerson(ModuleUri.getPersonId(getUri()))
                .on(ModuleUri.getEntityName(getUri()))
                .build());
    }

    @Subscribe
    public void onContentRestored(@Nullable final ContentOperationEvent event) {
        if (!ensureView()) {
            return;
        }
        if (event == null || !event.isSuccess()) {
            return;
        }
        if (event.getLoaderId() == mInsuranceLoaderId) {
            // When a session id is already in the page data, the picked card's id is stored only
            // if its client session id equals that session id; with no session id any picked card
            // is taken.
            final Card card = mCardLoader.pickCard(mPage.getCardScannerParameters());
            if (card != null) {
                if (isSessionIdAvailable()) {
                    // Be sure that that is the good card linked to our session.
                    if (TextUtils.equals(mPage.getData().getString(OrderScanCardInfoPage.SCAN_SESSION_ID_KEY), card.mClientSessionId)) {
                        mPage.getData().putString(OrderScanCardInfoPage.IDENTIFICATION_CARD_ID_KEY, card.getId());
                    }
                } else {
                    mPage.getData().putString(OrderScanCardInfoPage.IDENTIFICATION_CARD_ID_KEY, card.getId());
                }
                refreshView();
            }
        } else if (event.getLoaderId() == mOrderLoaderId && mOrderLoader != null) {
            if (mOrderLoader.mOrder != null) {
                final Serializable insuranceProvidedData = mPage.getData().getSerializable(OrderScanCardInfoPage.INSURANCE_PROVIDED_KEY);
                // The order's insurance flag seeds the checkbox only when the page holds no value
                // yet, so an earlier choice is not overwritten. A changed state fires the listener
                // above; for example mInsuranceProvided false checks the box, hides the scan area
                // and stores false.
                if (mOrderLoader.mOrder.mInsuranceProvided != null && insuranceProvidedData == null && checkboxEnabled()) {
                    mCheckBox.setChecked(!mOrderLoader.mOrder.mInsuranceProvided);
                }
            }
            // A pending session from the order is used only when the page has no session id yet;
            // it replaces any chosen card id so refreshView shows the scanned images.
            if (mOrderLoader.mScanSession != null && !isSessionIdAvailable()) {
                saveFrontAndBackInfo(mOrderLoader.mScanSession, mPage.getCardScannerParameters().mCardLabel);
                mPage.getData().remove(OrderScanCardInfoPage.IDENTIFICATION_CARD_ID_KEY);
                mPage.getData().putString(OrderScanCardInfoPage.SCAN_SESSION_ID_KEY, mOrderLoader.mScanSession.getId());
                refreshView();
            }
        }
    }

    @Subscribe
    public void onSyncInsuranceCardsStatusChanged(final CardsSyncEvent event) {
        // Reloads cards after a sync reaches progress 100 for this fragment's person, when
        // CareDroidException.isNull accepts the sync result.
        if (event.getProgress() == 100 && CareDroidException.isNull(event.getResult())
                &&  event.getLocalId() == ModuleUri.getPersonId(getUri())) {
            reloadCardLoader();
        }
    }

    @Subscribe
    public void onScanSessionTransferStateChanged(final ScanSessionTransferEvent event) {
        if (event == null || event.session == null) {
            return;
        }

        // Acts only for sessions whose metadata equals this page's card label and only when
        // ensureView passes: state 3 reloads the cards, state 6 shows the no-network upload toast,
        // any other state is ignored.
        if (ensurePage(event.session.getMetadata()) && ensureView()) {
            switch (event.state) {
                case 3:
                    reloadCardLoader();
                    break;
                case 6:
                    CareDroidToast.showTextResource(getActivity(), R.string.card_scan_uploading_no_network, CareDroidToast.Style.INFO);
                    break;
                default:
                    break;
            }
        }
    }

    @Subscribe
    public void onScannerInfoReceived(final ScannerEvent result) {
        if (result != null && !result.results.isEmpty()) {
            // Only the first result is examined.
            final ScannerResult cardScanResult = result.results.get(0);
            if (cardScanResult.type == ScannerType.CARD_SCAN && ensurePage(cardScanResult.label)) {
                // A result flagged missing leaves the page data unchanged; otherwise the new
                // session replaces any chosen card id, and the side ids are read from the
                // manager's current session.
                if (!cardScanResult.missing) {
                    mPage.getData().remove(OrderScanCardInfoPage.IDENTIFICATION_CARD_ID_KEY);
                    mPage.getData().putString(OrderScanCardInfoPage.SCAN_SESSION_ID_KEY, cardScanResult.sessionId);
                    saveFrontAndBackInfo(ScanSessionManager.get(getActivity()).getSession(), cardScanResult.label);
                    refreshView();
                }
            }
        }
        // Runs even when the event is null or belongs to another page.
        ViewUtils.hideKeyboardDelayed(getActivity());
    }

    private void refreshView() {
        if (!ensureView()) {
            return;
        }

        // Card info mode is shown when either a session id or a card id is in the page data, scan
        // mode otherwise.
        final boolean showCardInfo = isSessionIdAvailable() || isInsuranceCardIdAvailable();
        mCardScanMode.setVisibility(showCardInfo ? View.GONE : View.VISIBLE);
        mCardInfoMode.setVisibility(showCardInfo ? View.VISIBLE : View.GONE);

        // The back thumbnail is hidden for a driver's license; nothing here makes it visible
        // again.
        if (mCardsResolver.isDriverLicenseCard(mPage.getCardScannerParameters().mCardLabel)) {
            mBackRoot.setVisibility(View.GONE);
        }

        final Card card;
        // A session id takes priority and images come from the local scan cache; otherwise the
        // card's photo URLs are loaded, only when a card id is set and the loader picks a card.
        if (isSessionIdAvailable()) {
            refreshFromFrontAndBackInfo();
        } else {
            card = mCardLoader.pickCard(mPage.getCardScannerParameters());
            if (isInsuranceCardIdAvailable() && card != null) {
                CareDroidPicasso.getPicasso(getActivity()).load(card.mFrontPhotoUrl).into(mCardFrontImg);
                CareDroidPicasso.getPicasso(getActivity()).load(card.mBackPhotoUrl).into(mCardBackImg);
            }
        }

        if (showCardInfo) {
            // Marks the page complete by storing "done" under its card label key.
            mPage.getData().putString(mPage.getCardScannerParameters().mCardLabel, "done");
            mPage.notifyDataChanged();
        }

    }

    private boolean isSessionIdAvailable() {
        return mPage.getData().containsKey(OrderScanCardInfoPage.SCAN_SESSION_ID_KEY);
    }

    private boolean isInsuranceCardIdAvailable() {
        return mPage.getData().containsKey(OrderScanCardInfoPage.IDENTIFICATION_CARD_ID_KEY);
    }

    private void reloadCardLoader() {
        Content.getInstance().getEdit();
        // No new task is queued while one with this id is pending, so repeated events do not stack
        // card loads.
        if (!Content.Edit.hasLoadTask(mInsuranceLoaderId)) {
            Content.getInstance().getEdit().perform(mInsuranceLoaderId, mCardLoader);
        }
    }

    protected void reloadOrder() {
        Content.getInstance().getEdit();
        // Same guard as for cards; nothing runs while mOrderLoader is null.
        if (!Content.Edit.hasLoadTask(mOrderLoaderId) && mOrderLoader != null) {
            Content.getInstance().getEdit().perform(mOrderLoaderId, mOrderLoader);
        }
    }

    private boolean ensurePage(final String label) {
        // True also when both labels are null.
        return TextUtils.equals(mPage.getCardLabel(), label);
    }

    private void saveFrontAndBackInfo(final ScanSession session, final String label) {
        if (session == null) {
            return;
        }

        if (!ensurePage(label)) {
            return;
        }
        final ArrayList<ScanInfo> scanInfoList = session.getScanInfoList();
        // Each entry is cast to CardScanInfo; a later entry for the same side overwrites earlier
        // ids, and entries of any other side are skipped.
        if (scanInfoList != null && scanInfoList.size() > 0) {
            for (final ScanInfo info : scanInfoList) {
                final CardScanInfo cardScanInfo = (CardScanInfo) info;
                if (cardScanInfo.getSide() == CardScanInfo.Side.FRONT) {
                    mFrontSessionId = cardScanInfo.getSessionId();
                    mFrontScanId = cardScanInfo.getScanId();
                } else if (cardScanInfo.getSide() == CardScanInfo.Side.BACK) {
                    mBackSessionId = cardScanInfo.getSessionId();
                    mBackScanId = cardScanInfo.getScanId();
                }
            }
        }
    }

    private void refreshFromFrontAndBackInfo() {
        final ScanCache scanCache = ScanCache.get(getActivity());
        // Each side is handled on its own; a side with a missing id keeps whatever image it
        // already shows.
        if (!TextUtils.isEmpty(mFrontSessionId) && !TextUtils.isEmpty(mFrontScanId)) {
            CareDroidPicasso.getPicasso(getActivity()).load(scanCache.getImageFile(mFrontSessionId, mFrontScanId)).into(mCardFrontImg);
        }
        if (!TextUtils.isEmpty(mBackSessionId) && !TextUtils.isEmpty(mBackScanId)) {
            CareDroidPicasso.getPicasso(getActivity()).load(scanCache.getImageFile(mBackSessionId, mBackScanId)).into(mCardBackImg);
        }
    }

    @Override
    public boolean onNextButtonClicked() {
        return false;
    }

    @Override
    public boolean onMoveToNextPage() {
        return false;
    }

    @Override
    public String getToolbarTitle() {
        // Null when the card label is neither an insurance card nor a driver's license; the
        // insurance check comes first.
        String result = null;
        if (isInsurancePage()) {
            result = getString(R.string.module_order_refill_insurance_title);
        } else if (isDriverLicensePage()) {
            result = getString(R.string.module_order_refill_drivers_license_title);
        }
        return result;
    }

    @Override
    public String getAbandonedPageValue() {
        // Same mapping as getToolbarTitle, giving the page name for abandonment tracking.
        String result = null;
        if (isInsurancePage()) {
            result = "page-insurance";
        } else if (isDriverLicensePage()) {
            result = "page-drivers-license";
        }
        return result;
    }

    private boolean isInsurancePage() {
        return mCardsResolver.isInsuranceCard(mPage.getCardLabel());
    }

    private boolean isDriverLicensePage() {
        return mCardsResolver.isDriverLicenseCard(mPage.getCardLabel());
    }

}
