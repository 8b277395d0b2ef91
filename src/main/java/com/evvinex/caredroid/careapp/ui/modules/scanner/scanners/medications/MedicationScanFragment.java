/*
 * Drives a multi-shot camera capture of one medication bottle after another. When a StatusEvent
 * first reports the preview ready, it builds the focus-quality and save filter steps, lays the
 * arrows out around the view finder and feeds preview frames to the quality callback, which is set
 * again after each analysis to show or hide a focus warning. A shutter press sets mIsSaving and
 * swaps in the save callback. Each finished save moves to the next Step, and after the last one
 * the scan session is closed, queued for transfer and a dialog asks about another bottle. The ids
 * of queued sessions survive recreation through the saved instance state.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.service.ScanSessionTransferService;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraView;
import com.evvinex.caredroid.careapp.ui.modules.scanner.events.StatusEvent;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.FocusQualityFilterStep;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.MedicationScanSaveFilterStep;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.evvinex.caredroid.careapp.ui.view.ClipperLayout;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Medication bottle scanner: the bottle is shot once per step, turning it between shots; each
 * finished bottle is a scan session handed to the transfer service.
 */
public class MedicationScanFragment extends BaseScanFragment implements FocusQualityFilterStep.Callback, MedicationScanSaveFilterStep.Callback {

    /**
     * Also used as the prefix of both bundle keys below and as the tag of bug reports.
     */
    public static final String TAG = MedicationScanFragment.class.getCanonicalName();

    /**
     * Key under which onCreate reads Parameters from the module URI; it is public, so it can be
     * read outside this class.
     */
    public static final String KEY_PARAMETERS = Authorities.keyName(TAG, "parameters");
    /**
     * Bundle key for mSessionIds, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_SESSION_IDS = Authorities.keyName(TAG, "sessionIds");

    /** The shots of one bottle, in order; arrows ask the user to turn the bottle. */
    enum Step {
        /**
         * Order matters: onSavePictureDone moves on by ordinal, so FRONT is shot first and the
         * last constant, TURN_AGAIN, ends the bottle.
         */
        FRONT(R.string.scan_medication_step_front, false),
        TURN(R.string.scan_medication_step_turn, true),
        TURN_AGAIN(R.string.scan_medication_step_turn_again, true);

        /**
         * String resource that setStep puts into the top instructions text.
         */
        final int mTextId;
        /**
         * When true, setStep plays the arrow fade-in for this step.
         */
        final boolean mShowArrows;

        Step(int textId, boolean showArrows) {
            mTextId = textId;
            mShowArrows = showArrows;
        }
    }

    CameraView mCameraView;
    FrameLayout mRoot;
    ClipperLayout mBottleLayout;
    MedicationScanFinderView mViewFinder;
    FrameLayout mControlScanShutterRoot;
    ProgressBar mShutterBtonProgress;
    ImageView mShutterBton;
    FrameLayout mInstructionsDynamicRoot;
    View mInstructionsCenterRoot;
    TextView mInstructionsCenterText;
    View mInstructionsShutterRoot;
    View mInstructionsTopRoot;
    View mInstructionsTopContentRoot;
    TextView mInstructionsTopText;
    ImageView mInstructionsTopAsset;
    TextView mUserControlMessage;
    View mContentOverlapRoot;
    Drawable mLeftArrowDrawable;
    Drawable mRightArrowDrawable;

    /**
     * Four arrows made in onCreateView, a left and a right one for each edge of the finder,
     * positioned by placeArrows once the finder is initialized.
     */
    ImageView mLeftArrowLeftEdge;
    ImageView mRightArrowLeftEdge;
    ImageView mLeftArrowRightEdge;
    ImageView mRightArrowRightEdge;

    /**
     * Both filter steps stay null until the first ready StatusEvent, which is why onDestroyView
     * and onShotButtonClickAsked check them for null.
     */
    FocusQualityFilterStep mQualityAnalyzisFilterStep;
    MedicationScanSaveFilterStep mMedicationScanSaveFilterStep;

    /**
     * Null when the URI carries no parameters; every read below falls back to a null URI in that
     * case.
     */
    Parameters mParameters;

    /**
     * Created in initAnimations from onCreateView; onDestroyView removes their listeners.
     */
    Animator mInstructionsCenterRootAnimatorIn;
    Animator mInstructionsCenterRootAnimatorOut;
    Animator mInstructionsTopAnimatorIn;
    Animator mArrowsAnimatorIn;
    Animator mArrowsAnimatorOut;

    /**
     * Current shot of the bottle; onCreateView applies it again when the view is recreated.
     */
    private Step mStep = Step.FRONT;
    /**
     * Ids of sessions already queued for transfer, in order; the list itself is handed to the
     * "done" listener of the next-bottle dialog.
     */
    private ArrayList<String> mSessionIds = new ArrayList<>();
    /**
     * True from a shutter press until the save is done or cancelled; it refuses a second press and
     * keeps onQualityAnalysisDone from putting the quality callback back.
     */
    private final AtomicBoolean mIsSaving = new AtomicBoolean(false);
    /**
     * Kept so onDestroyView can dismiss the dialog if it is still showing.
     */
    private AlertDialog mNextBottleDialog;
    private Unbinder mUnbinder;

    /**
     * The two preview callbacks are swapped onto the camera with setCameraCallback: the quality
     * one between shots, the save one for a single shot.
     */
    @NonNull
    private final Camera.PreviewCallback mQualityCallback = new MedicationScanFragmentQualityPreviewCallback(this);

    @NonNull
    private final Camera.PreviewCallback mSaveCallback = new MedicationScanFragmentSavePreviewCallback(this);

    @NonNull
    public static MedicationScanFragment newInstance(@Nullable Uri uri) {
        // The URI goes into the arguments under the base fragment key; onCreate later reads
        // Parameters out of it through getUri().
        final MedicationScanFragment fragment = new MedicationScanFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(bundle);
        return fragment;
    }

    /*****************************************************************************************
     *
     *  PRAGMA: Lifecycle
     *
     ****************************************************************************************/

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May return null; see mParameters.
        mParameters = ModuleUri.getParcelableArguments(getUri(), KEY_PARAMETERS);
        // Restores the ids only when the key was saved; otherwise the empty list from the field
        // initializer stays.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_SESSION_IDS)) {
            mSessionIds = savedInstanceState.getStringArrayList(KEY_SESSION_IDS);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        // Saved before super so the id list is in the bundle whatever the base class adds.
        outState.putStringArrayList(KEY_SESSION_IDS, mSessionIds);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        // Inflated without attaching; the framework attaches the returned root.
        final View root = inflater.inflate(R.layout.fragment_scan_medication, container, false);
        mUnbinder = ButterKnife.bind(this, root);
        // The finder receives the camera host before the camera view is set, and finishInit runs
        // only once the preview is ready.
        mViewFinder.setHost(mCameraHost);
        setCameraView(mCameraView);
        // Arrows can only be added after binding, because they go into mInstructionsDynamicRoot;
        // each starts invisible, and the same drawable object backs two ImageViews.
        mLeftArrowLeftEdge = addArrow(mLeftArrowDrawable);
        mRightArrowLeftEdge = addArrow(mRightArrowDrawable);
        mLeftArrowRightEdge = addArrow(mLeftArrowDrawable);
        mRightArrowRightEdge = addArrow(mRightArrowDrawable);
        // Must follow the addArrow calls, because arrowsAlpha builds animators on the four arrow
        // views.
        initAnimations();
        // Applies the instruction text and, for turning steps, the arrows of the current step to
        // the new views.
        setStep(mStep);
        return root;
    }

    @Override
    public void onDestroyView() {
        // Teardown goes step by step: stop autofocus, cancel and terminate both filter steps,
        // dismiss the dialog, unset the camera, destroy the host, drop animator listeners, then
        // unbind views.
        if (mCameraHost != null) {
            mCameraHost.stopAutoFocus(mCameraView);
        }
        if (mQualityAnalyzisFilterStep != null) {
            mQualityAnalyzisFilterStep.cancel();
            mQualityAnalyzisFilterStep.terminate();
        }
        if (mMedicationScanSaveFilterStep != null) {
            mMedicationScanSaveFilterStep.cancel();
            mMedicationScanSaveFilterStep.terminate();
        }
        if (mNextBottleDialog != null && mNextBottleDialog.isShowing()) {
            mNextBottleDialog.dismiss();
        }
        unsetCamera();
        if (mCameraHost != null) {
            mCameraHost.destroy();
        }
        // The listeners hold this fragment; removing them keeps animations that end later from
        // calling into a fragment whose views are unbound.
        mInstructionsCenterRootAnimatorIn.removeAllListeners();
        mInstructionsCenterRootAnimatorOut.removeAllListeners();
        mInstructionsTopAnimatorIn.removeAllListeners();
        mArrowsAnimatorIn.removeAllListeners();
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
        super.onDestroyView();
    }

    /*****************************************************************************************
     *
     *  PRAGMA: Clicks
     *
     ****************************************************************************************/

    void onShotButtonClickAsked() {
        // camera host can be null once the fragment has been destroyed
        if (mCameraHost != null && mMedicationScanSaveFilterStep != null && !mIsSaving.get()) {
            // Set before the callback swap, so a quick second press is refused and a quality
            // result arriving in between does not take the preview callback back.
            mIsSaving.set(true);
            showShutterProgress(true);
            // The next preview frames go to the save callback instead of the quality analysis.
            setCameraCallback(mSaveCallback);
        }
    }

    void onTypeInsteadButtonClicked() {
        // With no parameters the finish action gets a null URI.
        mScanCallback.onFinishActionAsked(mParameters != null ? mParameters.mTypeInsteadModuleResultUri : null);
    }

    /*****************************************************************************************
     *
     *  PRAGMA: Events
     *
     ****************************************************************************************/

    @Subscribe
    public void onStatusChanged(@NonNull final StatusEvent event) {
        // Setup runs once: on a ready event while not yet initialized and with the view present. A
        // ready event without a view leaves mInitialized false, so a later ready event retries.
        // Any other event, not ready or ready after setup, unsets the camera.
        if (event.mReadyToPreview && !mInitialized) {
            if (ensureView()) {
                mInitialized = true;
                // Both steps use this fragment as their callback, so their results arrive in the
                // onQualityAnalysis and onSavePicture methods below.
                mQualityAnalyzisFilterStep = FocusQualityFilterStep.builder(mCameraHost, this);
                mMedicationScanSaveFilterStep = MedicationScanSaveFilterStep.builder(mCameraHost, this);
                setupCamera(mCameraView);
                mViewFinder.finishInit(mCameraHost);
                // The finder's clip list is cut out of the bottle layout.
                mBottleLayout.addClipRegion(mViewFinder.mClipList);
                // Must follow finishInit, since placeArrows reads the finder's projected ROIs.
                placeArrows();
                mCameraHost.startAutoFocus(mCameraView);
                // Starts the analysis loop; onQualityAnalysisDone sets this callback again after
                // each result.
                setCameraCallback(mQualityCallback);
                mInstructionsCenterRootAnimatorIn.start();
                mInstructionsTopAnimatorIn.start();
            }
        } else {
            unsetCamera();
        }
    }

    @Override
    public void onQualityAnalysisDone(final FocusQualityFilterStep.ImageQualityResult result) {
        if (ensureView()) {
            // The warning message shows only while the average focus estimate is not good.
            mUserControlMessage.setVisibility(result.mIsAverageFocusEstimationIsGood ? View.GONE : View.VISIBLE);
            // The next frame is analysed unless a shot has taken the preview callback.
            if (!mIsSaving.get()) {
                setCameraCallback(mQualityCallback);
            }
        }
    }

    @Override
    public void onQualityAnalysisCancelled() {
    }

    @Override
    public void onSavePictureDone(final MedicationScanResult result) {
        // Cleared before the view check, so the shutter is freed even if the view has gone.
        mIsSaving.set(false);
        if (!ensureView()) {
            return;
        }
        showShutterProgress(false);
        // A missing scan info counts as a failure; the step stays the same, so the user retakes
        // the same shot.
        if (result.mError != null || result.mScanInfo == null) {
            CareDroidBugReport.reportWithException(TAG, "Failed to take a picture", result.mError);
            Toast.makeText(getActivity(), R.string.scan_failed, Toast.LENGTH_LONG).show();
        } else if (mStep.ordinal() < Step.values().length - 1) {
            changeStep(Step.values()[mStep.ordinal() + 1]);
        } else {
            finishBottle();
        }
        // Runs in every branch, so analysis resumes after a failure, a step change or while the
        // next-bottle dialog shows.
        setCameraCallback(mQualityCallback);
    }

    @Override
    public void onSavePictureCancelled() {
        // Clears the flag so the shutter can be pressed again; the step is left unchanged.
        mIsSaving.set(false);
        if (ensureView()) {
            showShutterProgress(false);
        }
    }

    /*****************************************************************************************
     *
     *  PRAGMA: Scan session
     *
     ****************************************************************************************/

    @Override
    public Uri onScanSessionCancelled() {
        // Both cancel paths return the same cancel URI, or null without parameters.
        return mParameters != null ? mParameters.mCancelModuleResultUri : null;
    }

    @Override
    public Uri onScanSessionCancelConfirmed() {
        return mParameters != null ? mParameters.mCancelModuleResultUri : null;
    }

    @Override
    public void onScanSessionCancelContinued() {
    }

    /** Closes the bottle's session, hands it to the transfer service and asks for another bottle. */
    private void finishBottle() {
        // The session is read before it is closed; it is closed whatever it holds.
        final ScanSessionManager scanSessionManager = mCameraHost.getScanSessionManager();
        final ScanSession session = scanSessionManager.getSession();
        scanSessionManager.closeSession();
        // A missing or empty session is neither recorded nor queued, but the dialog is still
        // shown.
        if (session != null && session.getScanInfoList().size() > 0) {
            mSessionIds.add(session.getId());
            // The person id comes from the fragment's module URI.
            ScanSessionTransferService.enqueueScanSession(getActivity(), session.getId(), ModuleUri.getPersonId(getUri()));
        }
        // Not cancelable, so the dialog closes only through its two buttons; the "done" listener
        // receives this fragment and the id list.
        mNextBottleDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.scan_medication_next_title)
                .setPositiveButton(R.string.scan_medication_next_done, new MedicationScanFragmentNextDoneClickListener(this, mSessionIds))
                .setNegativeButton(R.string.scan_medication_next_another, new MedicationScanFragmentNextAnotherClickListener(this))
                .setCancelable(false)
                .show();
    }

    /**
     * Goes back to FRONT through the same fade as any other step change; package-private, so other
     * classes in this package can call it.
     */
    void resetSteps() {
        changeStep(Step.FRONT);
    }

    /*****************************************************************************************
     *
     *  PRAGMA: Steps & animations
     *
     ****************************************************************************************/

    private void changeStep(final Step step) {
        // Fades the top instructions out over the medium animation time; the listener receives the
        // target step.
        final Animator out = ObjectAnimator.ofFloat(mInstructionsTopRoot, View.ALPHA, 1, 0)
                .setDuration(ViewUtils.getMediumAnimTime(getActivity()));
        out.addListener(new MedicationScanFragmentChangeStepAnimatorListener(this, step));
        out.start();
    }

    /**
     * The step is stored even when the view is gone, so onCreateView applies it when the view is
     * rebuilt.
     */
    void setStep(final Step step) {
        mStep = step;
        if (!ensureView()) {
            return;
        }
        mInstructionsTopText.setText(step.mTextId);
        // Only TURN and TURN_AGAIN play the arrows; nothing here hides arrows for FRONT.
        if (step.mShowArrows) {
            mArrowsAnimatorIn.start();
        }
    }

    private void showShutterProgress(final boolean showProgress) {
        final AnimatorSet set = new AnimatorSet();
        // Cross-fade: when showing progress, the spinner goes from 0 to 1 and the shutter from 1
        // to 0; when hiding, the other way round.
        set.playTogether(ObjectAnimator.ofFloat(mShutterBtonProgress, View.ALPHA, showProgress ? 0 : 1, showProgress ? 1 : 0),
                ObjectAnimator.ofFloat(mShutterBton, View.ALPHA, showProgress ? 1 : 0, showProgress ? 0 : 1));
        set.setDuration(ViewUtils.getMediumAnimTime(getActivity()));
        set.addListener(new MedicationScanFragmentShutterProgressAnimatorListener(this, showProgress));
        set.start();
    }

    /**
     * The arrow is wrap-content in the dynamic root; placeArrow later positions it with setX and
     * setY.
     */
    private ImageView addArrow(final Drawable drawable) {
        final ImageView arrow = new ImageView(getActivity());
        arrow.setImageDrawable(drawable);
        arrow.setVisibility(View.INVISIBLE);
        mInstructionsDynamicRoot.addView(arrow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return arrow;
    }

    /** Sets a left and a right arrow on each edge of the bottle frame. */
    private void placeArrows() {
        // Example with an edge-line center x of 100, shift 10 and arrow width 24: the left arrow
        // is placed at x 66 and ends at 90, the right one starts at 110. Both use the left
        // drawable's width, and y is the edge center itself.
        final int shift = MedicationScanFinderView.ROI_EDGE_LINE_ARROW_SHIFT;
        final int width = mLeftArrowDrawable.getIntrinsicWidth();
        placeArrow(mLeftArrowLeftEdge, mViewFinder.mProjectedRoiLeft.centerX() - shift - width, mViewFinder.mProjectedRoiLeft.centerY());
        placeArrow(mRightArrowLeftEdge, mViewFinder.mProjectedRoiLeft.centerX() + shift, mViewFinder.mProjectedRoiLeft.centerY());
        placeArrow(mLeftArrowRightEdge, mViewFinder.mProjectedRoiRight.centerX() - shift - width, mViewFinder.mProjectedRoiRight.centerY());
        placeArrow(mRightArrowRightEdge, mViewFinder.mProjectedRoiRight.centerX() + shift, mViewFinder.mProjectedRoiRight.centerY());
    }

    private static void placeArrow(final View arrow, final int x, final int y) {
        arrow.setX(x);
        arrow.setY(y);
    }

    private void initAnimations() {
        // The long animation time is used for every animator built here.
        final long duration = ViewUtils.getLongAnimTime(getActivity());

        mInstructionsCenterRootAnimatorIn = ObjectAnimator.ofFloat(mInstructionsCenterRoot, View.ALPHA, 0, 1).setDuration(duration);
        mInstructionsCenterRootAnimatorIn.addListener(new MedicationScanFragmentInstructionsCenterInAnimatorListener(this));
        mInstructionsCenterRootAnimatorOut = ObjectAnimator.ofFloat(mInstructionsCenterRoot, View.ALPHA, 1, 0).setDuration(duration);
        // Started together with the fade-in, so the text stays shown a while before fading out.
        mInstructionsCenterRootAnimatorOut.setStartDelay(duration + 1500);
        mInstructionsCenterRootAnimatorOut.addListener(new MedicationScanFragmentInstructionsCenterOutAnimatorListener(this));

        mInstructionsTopAnimatorIn = ObjectAnimator.ofFloat(mInstructionsTopRoot, View.ALPHA, 0, 1).setDuration(duration);
        mInstructionsTopAnimatorIn.addListener(new MedicationScanFragmentInstructionsTopInAnimatorListener(this));

        // The arrow fade-in carries two listeners, one given true for showing and one that is
        // named after starting the fade-out.
        final AnimatorSet arrowsIn = new AnimatorSet();
        arrowsIn.playTogether(arrowsAlpha(0, 1));
        arrowsIn.setDuration(duration);
        arrowsIn.addListener(new MedicationScanFragmentShowArrowsAnimatorListener(this, true));
        arrowsIn.addListener(new MedicationScanFragmentStartArrowsOutAnimatorListener(this));
        mArrowsAnimatorIn = arrowsIn;

        final AnimatorSet arrowsOut = new AnimatorSet();
        arrowsOut.playTogether(arrowsAlpha(1, 0));
        arrowsOut.setDuration(duration);
        // Once started, the arrows stay fully shown for 1500 ms before fading.
        arrowsOut.setStartDelay(1500);
        mArrowsAnimatorOut = arrowsOut;
    }

    private Animator[] arrowsAlpha(final float from, final float to) {
        // Fresh animators on each call, so the in and out sets never share animator objects.
        return new Animator[]{ObjectAnimator.ofFloat(mLeftArrowLeftEdge, View.ALPHA, from, to),
                ObjectAnimator.ofFloat(mRightArrowLeftEdge, View.ALPHA, from, to),
                ObjectAnimator.ofFloat(mLeftArrowRightEdge, View.ALPHA, from, to),
                ObjectAnimator.ofFloat(mRightArrowRightEdge, View.ALPHA, from, to)};
    }

    /*****************************************************************************************
     *
     *  PRAGMA: Parameters
     *
     ****************************************************************************************/

    public static class Parameters implements Parcelable {

        public static class Builder {

            /**
             * A builder holds a single instance: build returns that same object each time, and
             * later with calls change an instance already built.
             */
            private Parameters mParameters = new Parameters();

            private Builder() {
            }

            public static Builder newBuilder() {
                return new Builder();
            }

            public Parameters build() {
                return mParameters;
            }

            public Builder withTypeInsteadModuleResultUri(Uri uri) {
                mParameters.mTypeInsteadModuleResultUri = uri;
                return this;
            }

            public Builder withCancelModuleResultUri(Uri uri) {
                mParameters.mCancelModuleResultUri = uri;
                return this;
            }

            public Builder withExitModuleResultUri(Uri uri) {
                mParameters.mExitModuleResultUri = uri;
                return this;
            }
        }

        /**
         * Creator defined in its own class; it pairs with the Parcel constructor below.
         */
        public static final Parcelable.Creator<Parameters> CREATOR = new MedicationScanFragmentParametersCreator();

        Uri mTypeInsteadModuleResultUri;
        Uri mCancelModuleResultUri;
        Uri mExitModuleResultUri;

        private Parameters() {
        }

        /**
         * Reads must follow the order writeToParcel writes: type-instead, cancel, exit.
         */
        protected Parameters(Parcel in) {
            mTypeInsteadModuleResultUri = in.readParcelable(Uri.class.getClassLoader());
            mCancelModuleResultUri = in.readParcelable(Uri.class.getClassLoader());
            mExitModuleResultUri = in.readParcelable(Uri.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(mTypeInsteadModuleResultUri, flags);
            dest.writeParcelable(mCancelModuleResultUri, flags);
            dest.writeParcelable(mExitModuleResultUri, flags);
        }
    }
}
