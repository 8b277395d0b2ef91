/*
 * Runs a camera screen that captures one or more cards in sequence. The shot button installs a
 * saving preview callback that captures a card side, and each capture is shown in a child preview
 * fragment where it is accepted or rejected. On the back of a driver license the fragment instead
 * runs continuous barcode recognition on buffered preview frames. Preview callbacks are swapped
 * only by messages to a main-looper CommandHandler, so a cancel queued before a start is applied
 * first. A decoded barcode is stored as per-person metadata, and the success event of that save
 * triggers saveAndExit, which builds a Card, queues the session transfer and either moves to the
 * next scanner parameters or reports the accumulated results.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerResult;
import com.evvinex.caredroid.careapp.model.BelovedsDriversLicenseBarcodes;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.CardData;
import com.evvinex.caredroid.careapp.model.DriversLicenseBarcode;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.dao.MetadataDao;
import com.evvinex.caredroid.careapp.service.ScanSessionTransferService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsResolver;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraView;
import com.evvinex.caredroid.careapp.ui.modules.scanner.events.StatusEvent;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.CardSaveFilterStep;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.USDLBarcodeFilterStep;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.microblink.recognizers.RecognitionResults;
import com.microblink.recognizers.blinkbarcode.usdl.USDLScanResult;
import com.microblink.view.recognition.RecognitionType;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Serves as callback for the card save step, the barcode step and the preview fragment. The side
 * being scanned, front or back, is held by mCardSaveFilterStep and read back through getScanSide()
 * wherever the UI or the mode depends on it.
 */
public class CardScanFragment extends BaseScanFragment implements CardSaveFilterStep.Callback, USDLBarcodeFilterStep.Callback, CardScanPreviewFragment
        .Callback {

    public static final String TAG = CardScanFragment.class.getCanonicalName();

    /**
     * Argument key under which the module URI must carry the CardScannersParameters; onCreate
     * throws when it is absent.
     */
    public static final String KEY_CARD_SCANNER_PARAMS = Authorities.keyName(TAG, "card.scanner.params");
    /**
     * Loader id matched in onBarcodeSavedAsked, so only the completion of the barcode metadata
     * save leads to saveAndExit.
     */
    private static final long METADATA_SAVER_ID = Authorities.loaderId(TAG, "metadata.saver.id");
    private static final long CARD_SAVER_ID = Authorities.loaderId(TAG, "idcard.saver.id");
    /**
     * Saved-state keys for the accumulated results and the index of the current scanner
     * parameters, restored in onCreate.
     */
    private static final String KEY_SCANNER_RESULTS = Authorities.keyName(TAG, "scannerResults");
    private final static String KEY_LAST_SCAN_DEFINITION_COMPLETED_INDEX = Authorities.keyName(TAG, "lastScanDefinitionCompletedIndex");

    @BindView(R.id.fragment_scan_card_instruction_text)
    TextView mBottomInstructionText;
    @BindView(R.id.fragment_scan_card_camera)
    CameraView mCameraView;
    @BindView(R.id.fragment_scan_card_title)
    SpannableTextView mCardTitle;
    @BindView(R.id.fragment_scan_card_title_root)
    View mCardTitleRoot;
    @BindView(R.id.fragment_scan_card_overlap_anchor)
    View mContentOverlapRoot;
    @BindView(R.id.fragment_scan_card_view_finder)
    CardScanFinderView mIDCardScanViewFinder;
    @BindView(R.id.fragment_scan_card_notice_popup_text)
    TextView mNoticePopup;
    @BindView(R.id.fragment_scan_card_control_shot_bton)
    ImageButton mShotButton;

    /**
     * Built in onStatusChanged on the first ready-to-preview event, so methods that read the scan
     * side must not run before that.
     */
    CardSaveFilterStep mCardSaveFilterStep;
    USDLBarcodeFilterStep mUSDLBarcodeFilterStep;

    private CardsResolver mCardsResolver;

    /**
     * Ordered list of scanner parameters; mCurrentScannerParameters is the entry at
     * mLastScannerCompletedIndex and is replaced when saveAndExit moves to the next one.
     */
    private CardScannersParameters mScannersParameters;
    private CardScannerParameters mCurrentScannerParameters;
    /**
     * One ScannerResult is appended per completed or cancelled scanner, and the whole object is
     * handed to mScanCallback when the sequence ends.
     */
    private ScannerEvent.ScannerResults mResults = new ScannerEvent.ScannerResults();
    private Unbinder mUnbinder;

    /**
     * Created at field initialisation, so it posts to the looper of the thread that constructs the
     * fragment; used for coach mark and blink runnables.
     */
    private final Handler mAnimationHandler = new Handler();

    private FragmentManager mFragmentManager;
    private CardScanPreviewFragment mCardScanPreviewFragment;

    /**
     * Created in onAttach; every swap of preview callbacks goes through it rather than being done
     * inline.
     */
    private CommandHandler mCommandHandler;
    private AlertDialog mCardPickerDialog;

    private AnimatorSet mNoticesAnimator;

    /**
     * Filled from a decoded barcode and moved into the Card in saveAndExit, which then clears it
     * so a later card does not reuse it.
     */
    private CardData mCardData;

    @NonNull
    public static CardScanFragment newInstance(@Nullable Uri uri) {
        // The URI is stored under the BaseFragment key so getUri() can later read the person id
        // and the parcelable scanner parameters from it.
        final CardScanFragment fragment = new CardScanFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Set by the shot button and cleared in onSavePictureDone; while true, further shots are
     * ignored and barcode analysis is not restarted.
     */
    private AtomicBoolean mIsSaving = new AtomicBoolean(false);
    /**
     * Records whether the buffered barcode callback is installed, as set by the start and cancel
     * commands in handleMessage.
     */
    private AtomicBoolean mIsUSDLAnalysisStarted = new AtomicBoolean(false);
    /**
     * Once true, further successful recognitions are ignored and startUSDLBarcodeAnalysis stops
     * queueing frames.
     */
    private boolean mBarcodeHasBeenFound;

    /**
     * Screen rectangle captured at initialisation; the coach marks return to it when barcode
     * tracking is lost for a while.
     */
    private RectF mCoachMarksDefaultRect = new RectF();
    /**
     * Counts consecutive reset-position callbacks; any update-position callback sets it back to
     * zero.
     */
    private int mRetainFailureCounter = 0;


    /*****************************************************************************************
     *
     *  PRAGMA: Camera preview callbacks
     *
     ****************************************************************************************/

    @NonNull
    private final Camera.PreviewCallback mCardSaveCallback = new CardScanFragmentCardSavePreviewCallback(this);

    /**
     * Installed with a callback buffer, so it only receives frames for buffers queued through
     * mCamera.addCallbackBuffer.
     */
    @NonNull
    private final Camera.PreviewCallback mUSDLBarcodeCallback = new CardScanFragmentUSDLBarcodePreviewCallback(this);

    /**
     * Index into mScannersParameters of the scanner now running; it only grows, and it is saved
     * and restored with instance state.
     */
    private int mLastScannerCompletedIndex = 0;

    /**
     * Static entry point so code elsewhere in this package can reach the private
     * updateCardScanner(int) with a picked title index.
     */
    static void updateCardScannerForTitle(CardScanFragment fragment, int titleIndex) {
        fragment.updateCardScanner(titleIndex);
    }


    /*****************************************************************************************
     *
     *  PRAGMA: Lifecycle
     *
     ****************************************************************************************/

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Both helpers take the attaching activity; the handler keeps only a weak reference to the
        // fragment.
        mCommandHandler = new CommandHandler(this);
        mCardsResolver = new CardsResolver(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference makes messages still queued on the handler be dropped instead of
        // reaching a detached fragment.
        if (mCommandHandler != null) {
            mCommandHandler.fragmentRef = null;
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentManager = getChildFragmentManager();
        // The parameters are required; without them the fragment cannot pick a scanner and fails
        // immediately.
        mScannersParameters = (CardScannersParameters) ModuleUri.getParcelableArguments(getUri(), KEY_CARD_SCANNER_PARAMS);
        if (mScannersParameters == null) {
            throw new IllegalArgumentException("You should provide the CardScannersParameters as a parcelable argument (key: " +
                    KEY_CARD_SCANNER_PARAMS + ")");
        }
        // On recreation the fragment resumes at the saved scanner index rather than restarting the
        // sequence at zero.
        if (savedInstanceState != null) {
            mLastScannerCompletedIndex = savedInstanceState.getInt(KEY_LAST_SCAN_DEFINITION_COMPLETED_INDEX, 0);
        }
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_SCANNER_RESULTS)) {
            mResults = savedInstanceState.getParcelable(KEY_SCANNER_RESULTS);
        }
        // Must run after the index is restored so the current parameters match the scanner being
        // resumed.
        mCurrentScannerParameters = mScannersParameters.getScannerParameters(mLastScannerCompletedIndex);
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        outState.putParcelable(KEY_SCANNER_RESULTS, mResults);
        outState.putInt(KEY_LAST_SCAN_DEFINITION_COMPLETED_INDEX, mLastScannerCompletedIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_scan_card, container, false);
        mUnbinder = ButterKnife.bind(this, root);
        mIDCardScanViewFinder.setHost(mCameraHost);
        setCameraView(mCameraView);
        initNoticesAnimation();
        // The child fragment manager may still hold the preview fragment from before recreation,
        // so it is looked up by tag before a new one is made.
        mCardScanPreviewFragment = (CardScanPreviewFragment) mFragmentManager.findFragmentByTag(CardScanPreviewFragment.TAG);
        if (mCardScanPreviewFragment == null) {
            mCardScanPreviewFragment = CardScanPreviewFragment.newInstance(getUri());
        }
        // The callback is set again on either path, because a restored preview fragment does not
        // point at this new fragment instance.
        mCardScanPreviewFragment.setCallback(this);
        return root;
    }

    @Override
    public void onDestroyView() {
        // Autofocus is stopped before the camera is unset and the host destroyed, since both calls
        // use the still-present camera view.
        if (mCameraHost != null) {
            mCameraHost.stopAutoFocus(mCameraView);
        }
        if (mUSDLBarcodeFilterStep != null) {
            mUSDLBarcodeFilterStep.cancel();
            mUSDLBarcodeFilterStep.terminate();
        }
        // A dialog still showing when the view goes away is dismissed here so it is not left
        // attached to the window.
        if (mCardPickerDialog != null && mCardPickerDialog.isShowing()) {
            mCardPickerDialog.dismiss();
        }
        unsetCamera();
        if (mCameraHost != null) {
            mCameraHost.destroy();
        }
        // Removes the listeners this fragment added to the notice animation before the bound views
        // are released.
        mNoticesAnimator.removeAllListeners();
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCardScanPreviewFragment != null) {
            mCardScanPreviewFragment.setCallback(null);
            mCardScanPreviewFragment = null;
        }
    }


    /*****************************************************************************************
     *
     *  PRAGMA: Clicks
     *
     ****************************************************************************************/

    @OnClick(R.id.fragment_scan_card_control_shot_bton)
    public void onShotButtonClicked() {
        // The atomic flag both gates and records a save in progress, so a second tap before
        // onSavePictureDone does nothing.
        if (mCameraHost != null && !mIsSaving.get()) { //camera host can be null once the fragment has been destroyed
            mIsSaving.set(true);
            enableShotButton(false); //disable the button to avoid doing multiple scan, the button will be well enabled at the end of the scan
            // operation
            mCommandHandler.sendMessage(mCommandHandler.obtainMessage(R.id.preview_command_cancel_driver_license_card_scan));
            mCommandHandler.sendMessage(mCommandHandler.obtainMessage(R.id.preview_command_start_saving));
        }
    }


    /*****************************************************************************************
     *
     *  PRAGMA: Public api
     *
     ****************************************************************************************/

    @NonNull
    @Override
    public ScannerEvent.ScannerResults getScannerResults() {
        // Returns the fragment's own accumulated object, so later additions in saveAndExit show up
        // through it.
        return mResults;
    }


    /*****************************************************************************************
     *
     *  PRAGMA: Capture preview fragment callback
     *
     ****************************************************************************************/

    @Override
    public void onImageRejected() {
        // Removing the preview returns the user to the live camera; the shot button was already
        // re-enabled in onSavePictureDone.
        if (mCardScanPreviewFragment.isAdded()) {
            mFragmentManager.beginTransaction().remove(mCardScanPreviewFragment)
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .commit();
            mContentOverlapRoot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onImageAccepted() {
        // A two-sided card accepted on its front switches the save step to the back and refreshes
        // the UI, which starts barcode mode for a driver license. Any other acceptance completes
        // this scanner.
        if (mCurrentScannerParameters.mScannerSide == CardScannerParameters.ScannerSide.BOTH_SIDES && mCardSaveFilterStep.getScanSide()
                == CardScanInfo.Side.FRONT) {
            mCardSaveFilterStep.setScanSide(CardScanInfo.Side.BACK);
            hideCardScanPreview();
            updateCardScanner(mCurrentScannerParameters);
        } else {
            saveAndExit(false);
        }
    }


    /*****************************************************************************************
     *
     *  PRAGMA: Events
     *
     ****************************************************************************************/

    @Subscribe
    public void onStatusChanged(@NonNull final StatusEvent event) {
        // Initialises only on the first ready event and only when ensureView succeeds. Every other
        // event, including a later ready event once initialised, unsets the camera.
        if (event.mReadyToPreview && !mInitialized) {
            if (ensureView()) {
                mInitialized = true;
                mUSDLBarcodeFilterStep = USDLBarcodeFilterStep.builder(mCameraHost, this);
                mCardSaveFilterStep = CardSaveFilterStep.builder(mCameraHost, this);
                mCardSaveFilterStep.setScanSide(mCurrentScannerParameters.getCardSide());
                setupCamera(mCameraView);
                // Remembers the full screen rectangle as the default coach mark position before
                // tracking moves it.
                mCoachMarksDefaultRect.set(new RectF(mCameraHost.getScreenRect()));
                mCameraHost.startAutoFocus(mCameraView);
                // When the parameters ask for a selector, the card type is chosen in the dialog
                // and the scanner UI is set up from its click listener instead of here.
                if (mCurrentScannerParameters.mShowCardDialogSelector) {
                    showCardPickerDialog();
                } else {
                    updateCardScanner(mCurrentScannerParameters);
                }
            }
        } else {
            unsetCamera();
        }
    }

    @Subscribe
    public void onBarcodeSavedAsked(@Nullable final ContentOperationEvent event) {
        // Other content events, failed saves and saves with a different loader id are ignored;
        // only the barcode metadata save ends the scan.
        if (event != null && event.isSuccess() && event.getLoaderId() == METADATA_SAVER_ID) {
            // Posted rather than called directly, so saveAndExit runs after the current event
            // dispatch returns.
            new Handler().post(new CardScanFragmentSaveAndExitRunnable(this));
        }
    }


    //When the picture is taken, we display a preview fragment, or report the failure
    @Override
    public void onSavePictureDone(@NonNull final CardScanResult result) {
        // Without a view the fragment is being torn down, so the result is dropped and the flags
        // are left as they are.
        if (getView() != null) {
            // A capture counts as failed when there is an error or no scan info; it is reported
            // and the user is told, and no preview is shown.
            if (result.mError != null || result.mScanInfo == null) {
                CareDroidBugReport.reportWithException(TAG, "Failed to take a picture", result.mError);
                Toast.makeText(getActivity(), R.string.scan_failed, Toast.LENGTH_LONG).show();
            } else {
                showCardScanPreview(result.mScanInfo);
            }
            // Both branches re-enable shooting and then let barcode analysis resume when the
            // current mode calls for it.
            enableShotButton(true);
            mIsSaving.set(false);
            onChainAnalysisDone();
        }
    }

    @Override
    public void onSavePictureCancelled() {
    }

    @Override
    public void onUSDLBarcodeAnalysisResetBarcodePosition() {
        // The counter runs 0 to 5 over five resets; the sixth consecutive reset finds 5, moves the
        // coach marks back to the default rectangle and starts counting again.
        if (mRetainFailureCounter == 5) {
            moveCoachMarksView(mCoachMarksDefaultRect);
            mRetainFailureCounter = 0;
        } else {
            mRetainFailureCounter++;
        }
    }

    @Override
    public void onUSDLBarcodeAnalysisUpdateBarcodePosition(@NonNull final RectF dataBounds) {
        // A fresh barcode position ends any run of resets, so the coach marks follow the detected
        // area.
        mRetainFailureCounter = 0;
        moveCoachMarksView(dataBounds);
    }

    @Override
    public void onUSDLBarcodeAnalysisDone(final boolean success, @NonNull final USDLBarcodeFilterStep.MicroBlinkResult result) {
        // Recognition counts only when the step reports success and the MicroBlink result type is
        // SUCCESSFUL; anything else falls to the else branch.
        if (success && result.getResults().getRecognitionType() != null && result.getResults().getRecognitionType() == RecognitionType
                .SUCCESSFUL) {
            final RecognitionResults microBlinkResults = result.getResults();
            // Frames still in flight after a first decode are ignored, so the card data and the
            // metadata save happen once.
            if (!mBarcodeHasBeenFound) {
                final USDLScanResult scanResult = USDLBarcodeFilterStep.getUSDLBarcodeResult(microBlinkResults.getRecognitionResults());
                final String rawData = USDLBarcodeFilterStep.getRawDataIfExists(microBlinkResults.getRecognitionResults());
                // A result with no raw data is not treated as found, and analysis keeps going.
                if (!TextUtils.isEmpty(rawData)) {
                    mBarcodeHasBeenFound = true;
                    // Preview stops as soon as a barcode is taken; the blink runnable then marks
                    // the detected area.
                    mCameraView.stopPreview();
                    mAnimationHandler.post(new CardScanFragmentCoachMarksBlinkRunnable(this));
                    mCardData = CardData.create(scanResult);
                    Content.getInstance().getEdit();
                    // The save is skipped when a task with this loader id is already registered,
                    // so one barcode is not stored twice.
                    if (!Content.Edit.hasCustomTask(METADATA_SAVER_ID)) {
                        Content.getInstance().getEdit().perform(METADATA_SAVER_ID, new BarcodeStoreTask(getUri(), rawData, mCardData));
                    }
                }
            }
        } else { //give the buffer back for the next frame
            // Returns the analysed frame's buffer to the camera so the buffered callback receives
            // another frame.
            mCamera.addCallbackBuffer(result.mFrame);
        }
        // Called on every path so analysis is re-armed while still in barcode mode and not saving.
        onChainAnalysisDone();
    }

    @Override
    public void onUSDLBarcodeAnalysisCancelled() {
    }

    private void onChainAnalysisDone() {
        // Restarts only between shots and only in barcode mode; a photo in progress or photo mode
        // leaves the barcode callback off.
        if (!mIsSaving.get() && isUSDLBarcodeMode()) {
            startUSDLBarcodeAnalysis();
        }
    }

    private void enableShotButton(boolean enabled) {
        mShotButton.setEnabled(enabled);
    }


    /*****************************************************************************************
     *
     *  PRAGMA: Inner tasks
     *
     ****************************************************************************************/

    private void updateCardScanner(int titleIndex) {
        // Maps the picked position in the card titles list to a card label, then rebuilds the UI
        // for it.
        mCurrentScannerParameters.mCardLabel = mCardsResolver.getLabelFromTitleIndex(titleIndex);
        updateCardScanner(mCurrentScannerParameters);
    }

    private void updateCardScanner(@NonNull CardScannerParameters parameters) {
        final String label = parameters.mCardLabel;
        final String title = mCardsResolver.getTitle(label);

        // Default titles are filled only when empty, and they are written back into the parameters
        // object, so later calls keep the first titles computed.
        if (TextUtils.isEmpty(parameters.mFrontTitle)) {
            parameters.mFrontTitle = getString(R.string.scan_card_front_title_part, title);
        }

        if (TextUtils.isEmpty(parameters.mBackTitle)) {
            // Driver licenses get a back title built around a fixed phrase, which is the text made
            // clickable in barcode mode.
            if (!mCardsResolver.isDriverLicenseCard(parameters.mCardLabel)) {
                parameters.mBackTitle = getString(R.string.scan_card_back_title_partial, title);
            } else {
                parameters.mBackTitle = getString(R.string.scan_card_driver_license_back, getString(R.string
                        .scan_card_driver_license_back_part));
            }
        }

        // The title follows the side held by the save step, so this method is called again
        // whenever the side changes.
        mCardTitle.setText(mCardSaveFilterStep.getScanSide() == CardScanInfo.Side.FRONT ? parameters.mFrontTitle : parameters.mBackTitle);

        // The notice fades in and out only on the front side and only when the parameters carry
        // notice text.
        if (mCardSaveFilterStep.getScanSide() == CardScanInfo.Side.FRONT && !TextUtils.isEmpty(parameters.mNoticeText)) {
            mNoticePopup.setText(parameters.mNoticeText);
            mNoticesAnimator.start();
        }
        // Photo mode shows the shot button and instructions and stops barcode analysis; barcode
        // mode hides them and analyses frames continuously.
        if (!isUSDLBarcodeMode()) {
            stopUSDLBarcodeAnalysis();
            mIDCardScanViewFinder.setDisplayFps(false);
            mShotButton.setVisibility(View.VISIBLE);
            mBottomInstructionText.setVisibility(View.VISIBLE);
            mIDCardScanViewFinder.setBarcodeMode(false);
            mCardTitleRoot.setBackgroundColor(Color.TRANSPARENT);
        } else {
            mShotButton.setVisibility(View.GONE);
            mIDCardScanViewFinder.setDisplayFps(false);
            mBottomInstructionText.setVisibility(View.GONE);
            mIDCardScanViewFinder.setBarcodeMode(true);
            // The alpha value of 200 out of 255 gives the title row a mostly opaque black
            // background while the barcode scan runs.
            mCardTitleRoot.setBackgroundColor(Color.argb(200, 0, 0, 0));
            // Turns the driver license back phrase inside the title into a white clickable span
            // handled by the title click listener.
            mCardTitle.clickify(Color.WHITE, new CardScanFragmentCardTitleClickListener(this), getString(R.string.scan_card_driver_license_back_part));
            startUSDLBarcodeAnalysis();
        }
    }

    private void showCardPickerDialog() {
        // The dialog cannot be dismissed by touching outside it; its key listener and cancel
        // button decide what a back press or a cancel does.
        mCardPickerDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.scan_dialog_title)
                .setItems(mCardsResolver.getTitles(), new CardScanFragmentCardPickerItemClickListener(this))
                .setNegativeButton(R.string.cancel_label, new CardScanFragmentCardPickerCancelClickListener(this))
                .setCancelable(false)
                .setOnKeyListener(new CardScanFragmentCardPickerKeyListener(this))
                .show();
    }

    private void showCardScanPreview(@NonNull final CardScanInfo scanInfo) {
        // The preview gets the captured info, the camera frame rectangle and the title for the
        // side that was captured.
        mCardScanPreviewFragment.setScanInfo(scanInfo);
        mCardScanPreviewFragment.setScanImageRect(mCameraHost.getPreviewFrameRect());
        mCardScanPreviewFragment.setDescription(
                scanInfo.getSide() == CardScanInfo.Side.FRONT ? mCurrentScannerParameters.mFrontTitle : mCurrentScannerParameters.mBackTitle);

        mFragmentManager.beginTransaction()
                .replace(mContentOverlapRoot.getId(), mCardScanPreviewFragment, CardScanPreviewFragment.TAG)
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .commit();
        // Runs the replace immediately so the preview fragment is attached before its container is
        // made visible.
        mFragmentManager.executePendingTransactions();
        mContentOverlapRoot.setVisibility(View.VISIBLE);
    }

    private void hideCardScanPreview() {
        // Does nothing when the preview is not attached, so it is harmless to call when no capture
        // is on screen.
        if (mCardScanPreviewFragment.isAdded()) {
            mFragmentManager.beginTransaction().remove(mCardScanPreviewFragment)
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .commit();
            mContentOverlapRoot.setVisibility(View.GONE);
        }
    }

    /*****************************************************************************************
     *
     *  PRAGMA: Coach marks
     *
     ****************************************************************************************/

    //move coachMarks view on top of the matching barcode section to give a clear understanding of what is detected
    private void moveCoachMarksView(@NonNull final RectF dataBounds) {
        // Posted on mAnimationHandler so the view move runs on that handler's looper even when
        // analysis callbacks arrive elsewhere.
        mAnimationHandler.post(new CardScanFragmentMoveCoachMarksRunnable(this, dataBounds));
    }


    /*****************************************************************************************
     *
     *  PRAGMA: Animations & Configuration
     *
     ****************************************************************************************/

    private void initNoticesAnimation() {
        // Fades the notice in over the system long animation time, keeps it for 1500 ms through
        // the second animator's start delay, then fades it out over the same time.
        final long duration = ViewUtils.getLongAnimTime(getActivity());
        mNoticesAnimator = new AnimatorSet();
        final ObjectAnimator disappearNoticeAnimator = ObjectAnimator.ofFloat(mNoticePopup, View.ALPHA, 1, 0).setDuration(duration);
        disappearNoticeAnimator.setStartDelay(1500);
        mNoticesAnimator.playSequentially(ObjectAnimator.ofFloat(mNoticePopup, View.ALPHA, 0, 1).setDuration(duration), disappearNoticeAnimator);

        mNoticesAnimator.addListener(new CardScanFragmentNoticesAnimatorListener(this));
    }

    private boolean isUSDLBarcodeMode() {
        // Barcode mode needs both a driver license label and the back side; the front of a license
        // is photographed like any other card.
        return mCardsResolver.isDriverLicenseCard(mCurrentScannerParameters.mCardLabel)
                && mCardSaveFilterStep.getScanSide() == CardScanInfo.Side.BACK;
    }

    private void startUSDLBarcodeAnalysis() {
        // After a barcode is found this does nothing, so no buffer is queued and no start command
        // is sent.
        if (!mBarcodeHasBeenFound) {
            // The heap buffer is queued before the start command so the buffered callback has a
            // buffer to fill once installed.
            mCamera.addCallbackBuffer(mCameraHost.getHeapPreviewBuffer());
            mCommandHandler.sendMessage(mCommandHandler.obtainMessage(R.id.preview_command_start_driver_license_card_scan));
        }
    }

    private void stopUSDLBarcodeAnalysis() {
        // Goes through the handler like the start command, so a pending start queued earlier is
        // applied before this cancel.
        mCommandHandler.sendMessage(mCommandHandler.obtainMessage(R.id.preview_command_cancel_driver_license_card_scan));
    }


    /*****************************************************************************************
     *
     *  PRAGMA: Handler & Command stuff
     *
     ****************************************************************************************/

    void handleMessage(final Message msg) {
        // Runs only on the main looper through CommandHandler, and only while the fragment has a
        // view and is added.
        switch (msg.what) {

            // Saving uses the plain preview callback, so the buffered barcode callback is removed
            // first.
            case R.id.preview_command_start_saving:
                setCameraCallbackWithBuffer(null);
                setCameraCallback(mCardSaveCallback);
                break;

            // Clears the buffered callback and the started flag without touching the plain saving
            // callback.
            case R.id.preview_command_cancel_driver_license_card_scan:
                mIsUSDLAnalysisStarted.set(false);
                setCameraCallbackWithBuffer(null);
                break;

            // Installs the buffered barcode callback; frames arrive only for buffers queued
            // through addCallbackBuffer.
            case R.id.preview_command_start_driver_license_card_scan:
                mIsUSDLAnalysisStarted.set(true);
                setCameraCallbackWithBuffer(mUSDLBarcodeCallback);
                break;
        }
    }

    /*****************************************************************************************
     *
     *  PRAGMA: Save & exit
     *
     ****************************************************************************************/

    final void saveAndExit(boolean cancelled) {
        // holds the back side scan id first, then the id of the saved session
        String scanId = null;
        // The session is closed on every path, including cancel, before its scans are read.
        final ScanSessionManager scanSessionManager = mCameraHost.getScanSessionManager();
        scanSessionManager.closeSession();
        final ArrayList<String> scanIds = new ArrayList<>();
        if (!cancelled) {
            final ScanSession session = scanSessionManager.getSession();
            // A Card is built only from a session that exists and has at least one scan; otherwise
            // the result carries a null session id.
            if (session != null && session.getScanInfoList().size() > 0) {
                session.setMetadata(mCurrentScannerParameters.mCardLabel);
                String frontScanId = null;
                // For a card scan the last FRONT and the last BACK scan ids become the card
                // photos, and every scan id, of any type, goes into scanIds.
                for (ScanInfo info : session.getScanInfoList()) {
                    if (info instanceof CardScanInfo) {
                        final CardScanInfo cardScanInfo = (CardScanInfo) info;
                        switch (cardScanInfo.getSide()) {
                            case FRONT:
                                frontScanId = info.getScanId();
                                break;
                            case BACK:
                                scanId = info.getScanId();
                                break;
                            default:
                                break;
                        }
                    }
                    scanIds.add(info.getScanId());
                }
                final String sessionId = session.getId();
                final long personId = ModuleUri.getPersonId(getUri());
                final Card card = Card.create();
                card.mPersonLocalId = personId;
                card.mLabel = session.getMetadata();
                card.mFrontPhotoTemporaryUpload = frontScanId;
                card.mBackPhotoTemporaryUpload = scanId;
                card.mClientSessionId = sessionId;
                card.mCreatedTimeStamp = System.currentTimeMillis();
                card.mCreatedAt = TimeUtils.nowUtcString();
                // The barcode data from the back side, if any, goes onto the card; it is null for
                // cards scanned without a barcode.
                card.mCardData = mCardData;
                mCardData = null;
                card.setIsNew(true);
                Content.getInstance().getEdit().save(CARD_SAVER_ID, Card.class, card);
                // The session transfer is queued with the same session id and person id stored on
                // the card.
                ScanSessionTransferService.enqueueScanSession(getActivity(), sessionId, personId);
                Analytics.getInstance()
                        .trackModuleEvent("Item added", "Insurance card",
                                Analytics.put("Card type", session.getMetadata()));
                // From here scanId holds the session id, which the ScannerResult reports as its
                // session id.
                scanId = sessionId;
            }
            // The result is built with the label of the scanner just completed, before the current
            // parameters are replaced below.
            final ScannerResult result = new ScannerResult.Builder(ScannerType.CARD_SCAN,
                    mCurrentScannerParameters.mCardLabel).setSessionId(scanId).setScanIds(scanIds).build();
            // With three scanners, indexes 0 and 1 advance to the next scanner and index 2, equal
            // to count minus one, finishes the whole sequence.
            if (mLastScannerCompletedIndex == mScannersParameters.count() - 1) {
                this.mResults.add(result);
                mScanCallback.onFinishAsked(this.mResults);
            } else {
                this.mResults.add(result);
                mLastScannerCompletedIndex++;
                mCurrentScannerParameters = mScannersParameters.getScannerParameters(mLastScannerCompletedIndex);
                // Each further scanner in the sequence starts its own insurance card scan session.
                ScanSessionManager.get(getActivity()).startSession(ScanSession.Type.INSURANCE_CARD_SCAN);
                mCardSaveFilterStep.setScanSide(mCurrentScannerParameters.getCardSide());
                updateCardScanner(mCurrentScannerParameters);
                hideCardScanPreview();
            }
        } else if (this.mResults.isEmpty()) {
            // A cancel before any scanner completed reports a cancellation with no results.
            mScanCallback.onFinishCancelledAsked(null);
        } else {
            final ScannerEvent.ScannerResults results = this.mResults;
            final ScannerType type = ScannerType.CARD_SCAN;
            final String cardLabel = mCurrentScannerParameters.mCardLabel;
            // A cancel after some completed scanners keeps their results and appends a cancelled
            // card result before finishing.
            results.add(ScannerResult.newBuilder(type).setCancelled(true).build());
            mScanCallback.onFinishAsked(this.mResults);
        }
    }

    @Override
    public Uri onScanSessionCancelled() {
        // These session cancel callbacks return no URI and take no action in this fragment.
        return null;
    }

    @Override
    public Uri onScanSessionCancelConfirmed() {
        return null;
    }

    @Override
    public void onScanSessionCancelContinued() {
    }

    /**
     * Static with a weak reference, so queued messages do not keep a destroyed fragment reachable.
     */
    static final class CommandHandler extends Handler {

        private WeakReference<CardScanFragment> fragmentRef;

        CommandHandler(CardScanFragment fragment) {
            // Bound to the main looper, so command handling and view updates always run on the UI
            // thread whichever thread sends the message.
            super(Looper.getMainLooper());
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public final void handleMessage(@Nullable Message msg) {
            if (fragmentRef != null) {
                CardScanFragment fragment = fragmentRef.get();
                // Messages arriving after the view is destroyed or the fragment is removed are
                // dropped.
                if (fragment != null && fragment.getView() != null && fragment.isAdded()) {
                    fragment.handleMessage(msg);
                }
            }
        }
    }


    /*****************************************************************************************
     *
     *  PRAGMA: Barcode save task
     *
     ****************************************************************************************/

    private static class BarcodeStoreTask implements RunnableExt {

        /**
         * Holds the module URI, the raw barcode text and the parsed card data, read by run() when
         * the content layer performs the task.
         */
        private final Uri uri;
        @NonNull
        private final String rawData;
        @NonNull
        private CardData cardData;

        BarcodeStoreTask(@NonNull final Uri uri, @NonNull final String rawData, @NonNull CardData data) {
            this.uri = uri;
            this.rawData = rawData;
            this.cardData = data;
        }

        @Override
        public void run() throws Exception {
            // All driver license barcodes live in a single Metadata row of this type, holding a
            // serialized collection keyed by person id.
            final MetadataDao dao = (MetadataDao) Content.getInstance().getDao(Metadata.class);
            dao.queryBuilder().where().eq("type", "driver_license_barcode");
            Metadata metadata = OrmLiteUtils.findFirstWhere(dao, "type", "driver_license_barcode");
            BelovedsDriversLicenseBarcodes barcodes;
            // When there is no row yet, a new row and an empty collection are created; otherwise
            // the stored value is deserialized.
            if (metadata == null) {
                metadata = Metadata.create("driver_license_barcode");
                barcodes = new BelovedsDriversLicenseBarcodes();
            } else {
                barcodes = BelovedsDriversLicenseBarcodes.deserialize(metadata.getValue());
            }
            // The entry is stored under the person id from the module URI, together with the raw
            // barcode and its parsed data.
            barcodes.put(ModuleUri.getPersonId(uri), DriversLicenseBarcode.create(rawData, cardData));
            metadata.setValue(barcodes.serialize());
            // Writes the re-serialized collection back, inserting the row on first use and
            // updating it afterwards.
            dao.createOrUpdate(metadata);
        }
    }
}
