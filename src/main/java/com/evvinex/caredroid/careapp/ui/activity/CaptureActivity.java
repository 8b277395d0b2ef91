/*
 * Runs a full-screen camera scan screen and turns its outcome into a module action for the current
 * person. The scanner type read from the launching intent decides the screen orientation, the scan
 * session that is started, the camera host and scan fragment that are built, and the wording of
 * the camera-failure dialogs. The scan fragment is added on every resume and removed on every
 * pause. The camera host is built lazily once and then cached. Finishing, cancelling, back presses
 * and camera failures all end in onFinishActionAsked, which puts any scan results in a bundle on a
 * close/cancelled action URI addressed to the person returned by getUri().
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.events.ui.CameraServiceEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerResult;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationUtils;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.CZDeviceProfile;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.ScanCameraHostUtils;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.SimpleCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationsScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.squareup.otto.Subscribe;

/**
 * In charge to open the camera capture on scan.
 */
public final class CaptureActivity extends BaseActivity implements MedicationUtils.CameraFailedCallback, BaseScanFragment.ScanCallback {

	/**
	 * Bundle key under which onFinishActionAsked stores the ScannerResults parcelable; it is left
	 * out when there are no results.
	 */
	public static final String EXTRA_SCANNER_RESULTS = Authorities.extraName("scannerResults");
	private static final String TAG = CaptureActivity.class.getCanonicalName();

	/**
	 * Request code and the intent extra key that hold the scanner type as a ScannerType ordinal.
	 */
	public static final int CAPTURE_REQUEST_ID = Authorities.intentCode(TAG, "captureModule");
	public static final String KEY_SCANNER_TYPE = Authorities.keyName(TAG, "scannerType");
	/**
	 * Tag used to find a scan fragment the fragment manager kept across recreation, so
	 * addScanFragment reuses it instead of stacking a second one.
	 */
	private static final String TAG_SCAN_FRAGMENT = TAG + ".scanFragment";

	/**
	 * Built on the first getCameraHost call and reused afterwards, so its scan session is started
	 * only once per activity instance.
	 */
	private BaseScanCameraHost mCameraHost;
	private ScannerType mScannerType;
	private AlertDialog mCameraFailedDialog;

	/**
	 * Set by addScanFragment and never cleared, so after onPause it can still point to the removed
	 * fragment.
	 */
	BaseScanFragment mScanFragment;

	/**
	 * Hidden on every resume; nothing in this class shows it.
	 */
	@BindView(R.id.capture_scan_multi_window_root)
	View mMultiWindowPromptRoot;

	@BindView(R.id.capture_scan_multi_window_prompt)
	TextView mMultiWindowPromptView;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Identify and validate the scanner type.
		final int scannerType = getIntent().getExtras().getInt(KEY_SCANNER_TYPE);
		// Maps the stored ordinal back to the enum, for example 1 gives values()[1]. A missing key
		// reads as 0, which gives the first constant. An out-of-range value throws
		// ArrayIndexOutOfBoundsException, and the intent must carry extras.
		mScannerType = ScannerType.values()[scannerType];

		// MEDICATION_UNWARP_PROTO_SCAN matches neither branch, so it keeps the default
		// orientation.
		if (mScannerType == ScannerType.MEDICATION_SCAN) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (mScannerType == ScannerType.CARD_SCAN) {
			// Some devices need the landscape preview flipped, so card scans use reverse landscape
			// on them.
			if (CZDeviceProfile.getInstance(this).requiresFlippedLandscapeOrientation()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}

		// Make the scan window full screen.
		final Window window = getWindow();
		// Keeps the screen awake while the camera preview is running.
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// setStatusBarColor exists only from API 21, so the translucent, transparent status bar is
		// applied only on Lollipop and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
		View decorView = window.getDecorView();
		// Hides the status bar on every API level, including below Lollipop.
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

		// After the window has been updated to the correct state, init the activity.
		super.onCreate(savedInstanceState);
	}

	/**
	 * The failure dialog is dismissed and released here so it does not outlive the activity
	 * window.
	 */
	@Override
	protected final void onDestroy() {
		super.onDestroy();

		if (mCameraFailedDialog != null) {
			mCameraFailedDialog.dismiss();
			mCameraFailedDialog = null;
		}
	}

	/**
	 * Reports a cancel as a single result of the current scanner type marked cancelled, and uses
	 * againUri as the close URI.
	 */
	@Override
	public final void onFinishCancelledAsked(final Uri againUri) {
		ScannerEvent.ScannerResults scannerResults = new ScannerEvent.ScannerResults();
		scannerResults.add(ScannerResult.newBuilder(mScannerType).setCancelled(true).build());
		onFinishActionAsked(againUri, scannerResults);
	}

	@Override
	public final void onFinishAsked(final ScannerEvent.ScannerResults scannerResults) { onFinishActionAsked(null, scannerResults); }

	@Override
	public final void onFinishActionAsked(final Uri closeUri) { onFinishActionAsked(closeUri, null); }

	/**
	 * Every exit path ends here. The action is always close/cancelled. The bundle argument is
	 * empty when scannerResults is null.
	 */
	@Override
	public final void onFinishActionAsked(final Uri closeUri, final ScannerEvent.ScannerResults scannerResults) {
		final Bundle bundle = new Bundle();
		if (scannerResults != null) {
			bundle.putParcelable(EXTRA_SCANNER_RESULTS, scannerResults);
		}

		final ModuleUri builder = ModuleUri.performActionEditCloseCancelled().withBundleArgument(bundle);

		// A close URI is also attached as the module result URI. Its MedicationEditFragment
		// parameters are copied across. The cast means any argument stored under that key must be
		// of that type; a null result passes through.
		if (closeUri != null) {
			builder.withModuleResultUri(closeUri);

			MedicationEditFragment.Parameters parameters = (MedicationEditFragment.Parameters) ModuleUri.getParcelableArguments(closeUri, MedicationEditFragment.KEY_PARAMETERS);
			builder.withParcelableArgument(parameters, MedicationEditFragment.KEY_PARAMETERS);
		}

		onModuleActionAsked(builder.forPerson(getUri()).build());
	}

	/**
	 * Creates the host lazily. Each known scanner type starts its own scan-session type and wraps
	 * a type-specific host with a full-bleed preview. The unwarp prototype reuses the medications
	 * host.
	 */
	@Override
	public final CameraHost getCameraHost() {
		if (mCameraHost == null) {
			SimpleCameraHost.Builder cameraBuilder;
			final ScanSessionManager scanSessionManager = ScanSessionManager.get(this);
			if (mScannerType == ScannerType.MEDICATION_SCAN) {
				scanSessionManager.startSession(ScanSession.Type.MEDICATION_SCAN);
				cameraBuilder = new SimpleCameraHost.Builder(new MedicationsScanCameraHost(this, scanSessionManager));
				cameraBuilder.useFullBleedPreview(true);
			} else if (mScannerType == ScannerType.CARD_SCAN) {
				scanSessionManager.startSession(ScanSession.Type.INSURANCE_CARD_SCAN);
				cameraBuilder = new SimpleCameraHost.Builder(new CardScanCameraHost(this, scanSessionManager));
				cameraBuilder.useFullBleedPreview(true);
			} else if (mScannerType == ScannerType.MEDICATION_UNWARP_PROTO_SCAN) {
				scanSessionManager.startSession(ScanSession.Type.MEDICATION_UNWARP_PROTO_SCAN);
				cameraBuilder = new SimpleCameraHost.Builder(new MedicationsScanCameraHost(this, scanSessionManager));
				cameraBuilder.useFullBleedPreview(true);
			} else {
				// Any other scanner type has no host, so the camera cannot start.
				throw new IllegalStateException("Unable to identify the scanner type. Did you forget to specify it?");
			}

			cameraBuilder.cameraId(ScanCameraHostUtils.getCameraId());

			// The cast needs the built host to be a BaseScanCameraHost.
			mCameraHost = (BaseScanCameraHost) cameraBuilder.build();
		}
		return mCameraHost;
	}

	/**
	 * Otto subscriber for camera service events.
	 */
	@Subscribe
	public final void onCameraFailed(final CameraServiceEvent cameraServiceEvent) {
		final Uri uri;

		// Only MEDICATION_SCAN gets a fallback: an add-medication action flagged with a camera
		// failure. Other types close with a null URI and therefore carry no result URI.
		if (mScannerType == ScannerType.MEDICATION_SCAN) {
			uri = ModuleUri.performActionAdd()
					.withParcelableArgument(MedicationEditFragment.Parameters.Builder.newBuilder()
							.withCameraFailure().build(), MedicationEditFragment.KEY_PARAMETERS)
					.forPerson(getUri()).on("medications").build();
		} else {
			uri = null;
		}

		// Settings always come from the "medications" module, whatever the scanner type.
		final MedicationLocalSettings settings = (MedicationLocalSettings) ModulesProvider.getInstance()
				.get("medications").getModuleSettings();

		MedicationUtils.manageCameraServiceEvent(this, cameraServiceEvent, settings, new Runnable() {
			@Override
			public void run() {
				// Skips the close when the activity is already finishing, so a late callback does
				// not start a second close action.
				if (!isFinishing()) {
					onFinishActionAsked(uri);
				}
			}
		});
	}

	/**
	 * Both medication types use MedicationScanFragment and CARD_SCAN uses CardScanFragment. A
	 * fragment already registered under TAG_SCAN_FRAGMENT is reused.
	 */
	private void addScanFragment() {
		final Uri scanUri = getIntent().getParcelableExtra(EXTRA_NAVIGATION_URI);

		if (mScannerType == ScannerType.MEDICATION_SCAN || mScannerType == ScannerType.MEDICATION_UNWARP_PROTO_SCAN) {
			mScanFragment = (MedicationScanFragment) getSupportFragmentManager().findFragmentByTag(TAG_SCAN_FRAGMENT);
			if (mScanFragment == null) {
				mScanFragment = MedicationScanFragment.newInstance(scanUri);
			}
		}
		else if (mScannerType == ScannerType.CARD_SCAN) {
			mScanFragment = (BaseScanFragment) getSupportFragmentManager().findFragmentByTag(TAG_SCAN_FRAGMENT);
			if (mScanFragment == null) {
				mScanFragment = CardScanFragment.newInstance(scanUri);
			}
		}

		// The callback is set again on every add, because a reused fragment may have been restored
		// without it.
		mScanFragment.setScanCallback(this);

		final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// replace, rather than add, leaves at most one fragment in the anchor container.
		transaction.replace(R.id.capture_scan_fragment_anchor, mScanFragment, TAG_SCAN_FRAGMENT);

		// A plain commit after state is saved throws IllegalStateException, so the state-loss
		// variant is used when the activity is paused or its state is saved.
		if (!isPaused() && !isSavedInstance()) {
			transaction.commit();
		} else {
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Runs from onPause, where state may already be saved, so it always commits allowing state
	 * loss. The field is kept for later reads.
	 */
	final void removeScanFragment() {
		if (mScanFragment != null) {
			getSupportFragmentManager().beginTransaction().detach(mScanFragment).remove(mScanFragment).commitAllowingStateLoss();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();

		mMultiWindowPromptRoot.setVisibility(View.GONE);
		// Runs after super.onResume, so on each return to the screen the fragment goes back in and
		// its camera use starts again.
		addScanFragment();
	}

	@Override
	protected final void onPause() {
		// The fragment is removed before super.onPause so the camera is let go while the activity
		// is still pausing.
		removeScanFragment();
		super.onPause();
	}

	@Override
	public final void onBackPressed() {
		final ScanSessionManager scanSessionManager = ScanSessionManager.get(this);
		// A confirmation is asked only when a session is running and has at least one captured
		// scan. Otherwise the session is closed at once.
		if (scanSessionManager.isSessionInProgress() && scanSessionManager.getSession().getScanInfoList().size() != 0) {
			// It is possible to have started a scan session and have already captured some scan information.
			//  The user is allowed to either continue or cancel the current session
			new AlertDialog.Builder(this)
				.setMessage(R.string.scan_session_dialog_in_progress_discard)
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mScanFragment != null) {
							// "No" hands control back to the fragment so the session continues.
							mScanFragment.onScanSessionCancelContinued();
						}
					}
				})
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Close the current scan session as "cancelled"
						final ScanSessionManager scanSessionManager = ScanSessionManager.get(CaptureActivity.this);
						// "Yes" closes the session before asking the fragment for its cancel URI
						// and removing it.
						scanSessionManager.closeSession();
						Uri cancelUri = null;

						if (mScanFragment != null) {
							cancelUri = mScanFragment.onScanSessionCancelConfirmed();
						}

						removeScanFragment();

						// Even thought the scan was cancelled, allow the user to retrieve any results that were scanned.
						ScannerEvent.ScannerResults scannerResults = mScanFragment.getScannerResults();
						// Non-empty results finish with those results. Otherwise a single
						// cancelled result is sent.
						if (scannerResults != null && !scannerResults.isEmpty()) {
							onFinishActionAsked(cancelUri, scannerResults);
						} else {
							onFinishCancelledAsked(cancelUri);
						}
					}
				})
				.show();
		} else {
			// The session is closed even when the fragment then consumes the back press.
			scanSessionManager.closeSession();
			Uri finishedUri = null;
			boolean handled = false;

			if (mScanFragment != null) {
				finishedUri = mScanFragment.onScanSessionCancelled();
				// When the fragment reports the back press as handled, the activity sends no
				// finish action.
				handled = mScanFragment.onBackPressed();
			}

			if (!handled) {
				final ScannerEvent.ScannerResults scannerResults = mScanFragment != null ? mScanFragment.getScannerResults() : null;
				if (scannerResults != null && !scannerResults.isEmpty()) {
					onFinishActionAsked(finishedUri, scannerResults);
				} else {
					onFinishCancelledAsked(finishedUri);
				}
			}
		}
	}

	/**
	 * Returning true consumes the camera and focus hardware keys so they do not reach the default
	 * key handling. All other keys go to the superclass.
	 */
	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Intercept hardware keys like camera and focus
		switch (keyCode) {
			case KeyEvent.KEYCODE_CAMERA:
			case KeyEvent.KEYCODE_FOCUS:
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Picks the multi-window notice text by scanner type. Types not listed get the generic text.
	 */
	private String getDisabledFeatureString() {
		final String featureString;
		switch (mScannerType) {
			case CARD_SCAN:
				featureString = getString(R.string.capture_shot_multi_window_disabled_card);
				break;
			case MEDICATION_SCAN:
			case MEDICATION_UNWARP_PROTO_SCAN:
				featureString = getString(R.string.capture_shot_multi_window_disabled_meds);
				break;
			default:
				featureString = getString(R.string.capture_shot_multi_window_disabled_generic);
				break;
		}
		return featureString;
	}

	//region BaseActivity management

	@Override
	protected final int getLayoutId() { return R.layout.activity_capture; }

	/**
	 * The capture screen has no toolbar.
	 */
	@Override
	public final Toolbar getToolbar() { return null; }

	/**
	 * Login and logout events have no effect on this screen.
	 */
	@Override
	public final void onSessionLoginStarted() { /* Nothing */ }

	@Override
	public final void onSessionLoginFinished() { /* Nothing */ }

	@Override
	public final void onSessionLoginFailed(CareDroidException exception) { /* Nothing */ }

	@Override
	public final void onSessionLogoutStarted() { /* Nothing */ }

	@Override
	public final void onSessionLogoutFinished() { /* Nothing */ }

	@Override
	public final void onSessionLogoutFailed(CareDroidException exception) { /* Nothing */ }

	//endregion

	//region CameraFailedCallback

	@Override
	public final void onNotifyUserOfCameraFailure() {

		// Depending of the scanner type this is used, the associate text differs.
		final int btnTypeResId;
		// Only MEDICATION_SCAN gets a target: an add-medication action with a "type instead"
		// button. Other types get an okay button and close with no result URI.
		final Uri uri;

		switch (mScannerType) {
			case MEDICATION_SCAN:
				btnTypeResId = R.string.scan_camera_failed_btn_type_instead;
				uri = ModuleUri.performActionAdd().forPerson(getUri()).on("medications").build();
				break;

			default:
				btnTypeResId = R.string.scan_camera_failed_btn_okay;
				uri = null;
				break;
		}

		// A dialog that is already showing is dismissed first, so only one failure dialog is ever
		// on screen.
		if (mCameraFailedDialog != null) mCameraFailedDialog.dismiss();
		// The dialog is not cancelable, so the button is the only way out. It closes through
		// onFinishActionAsked unless the activity is already finishing.
		mCameraFailedDialog = new AlertDialog.Builder(this)
			.setMessage(R.string.scan_camera_failed_generic_message)
			.setTitle(R.string.scan_camera_failed_generic_title)
			.setCancelable(false)
			.setIcon(R.drawable.ic_camera_unavailable)
			.setPositiveButton(btnTypeResId, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (!isFinishing()) {
						onFinishActionAsked(uri);
					}
				}
			})
			.show();
	}

	//endregion
}
