/*
 * Supports medication scanning. It reacts to camera service failures with an alert toast and, for
 * some failure types, a delayed callback. It reads one person's scan session status from a stored
 * metadata record, and it marks a scanned medication as approved through the shared edit pipeline.
 * tapConfirmMedication checks needConfirmMedication first, so ConfirmMedicationRunnable is only
 * queued while the medication has no approval time.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.ui.CameraServiceEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.model.dao.MetadataDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class MedicationUtils {
	private static final String TAG = MedicationUtils.class.getSimpleName();
	/**
	 * Loader id built from the class name and a fixed key; it tags the confirm edit passed to
	 * perform.
	 */
	public static final int MEDICATION_CONFIRM_UPDATE_ID = Authorities.loaderId(TAG, "medicationConfirmUpdateId");

	public static void manageCameraServiceEvent(final Activity activity, final CameraServiceEvent event, final MedicationLocalSettings medicationLocalSettings,
	                                            final Runnable cameraServiceFailedClick) {
		boolean show = false;
		// Delay in milliseconds before the failure callback runs; only a denied camera permission
		// lowers it to 0.
		int delay = 1200;

		// A null event shows nothing and posts no callback.
		if (event != null) {
			final CameraServiceEvent.FailureType type = event.getFailureType();
			switch (type) {
				case CAMERA_PERMISSION_DENIED:
					show = true;
					delay = 0;
					CareDroidToast.showTextResource(activity, R.string.permission_denied, CareDroidToast.Style.ALERT);
					break;
				case CAMERA_BUSY:
					show = true;
					CareDroidToast.showTextResource(activity, R.string.scan_camera_failed_busy, CareDroidToast.Style.ALERT);
					break;
				case CAMERA_NOT_AVAILABLE:
					show = true;
					CareDroidToast.showTextResource(activity, R.string.scan_camera_failed_not_available, CareDroidToast.Style.ALERT);
					if (medicationLocalSettings != null) {
						medicationLocalSettings.setCameraNotAvailable();
					}
					break;
				case START_PREVIEW_FAILED:
					// an activity that handles the failure itself gets notified instead of the delayed callback
					show = !(activity instanceof CameraFailedCallback);
					if (!show) {
						((CameraFailedCallback) activity).onNotifyUserOfCameraFailure();
					}
					break;
				// Any other failure type shows the critical toast but leaves show false, so no
				// callback is posted.
				default:
					CareDroidToast.showTextResource(activity, R.string.scan_camera_failed_critical, CareDroidToast.Style.ALERT);
			}
		}

		// The callback needs a case that set show, a non-null callback and an activity that is not
		// finishing; for example, CAMERA_BUSY runs it after 1200 ms.
		if (show && cameraServiceFailedClick != null && !activity.isFinishing()) {
			// The no-argument Handler binds to the calling thread's Looper, so this method must be
			// called on a thread that has one, such as the main thread.
			new Handler().postDelayed(cameraServiceFailedClick, delay);
		}
	}

	public interface CameraFailedCallback {
		void onNotifyUserOfCameraFailure();
	}

	/**
	 * Returns null when no metadata row of this type exists, when its value cannot be
	 * deserialized, or when person is null.
	 */
	public static ScansSession.Status getScansSessionStatus(final Content content, final Person person) throws SQLException {
		final String statsType = "medication_scans_status";
		final MetadataDao metadataDao = (MetadataDao) content.getDao(Metadata.class);
		QueryBuilder<Metadata, Long> queryBuilder = metadataDao.queryBuilder();
		queryBuilder.where().eq("type", statsType);
		final List<Metadata> metadataList = metadataDao.query(queryBuilder.prepare());

		if (metadataList != null && metadataList.size() > 0) {
			// Only the first matching row is read; any further rows with the same type are
			// ignored.
			final ScansSession.BelovedsScanStatus belovedsScanStatus = ScansSession.BelovedsScanStatus.deserialize(metadataList.get(0).getValue());
			if (belovedsScanStatus != null && person != null) {
				return belovedsScanStatus.get(person.getId());
			}
		}
		return null;
	}


	////
	// a medication scan has been confirmed
	////

	private static class ConfirmMedicationRunnable implements RunnableExt {
		private final Medication medication;

		private ConfirmMedicationRunnable(final Medication medication) {
			this.medication = medication;
		}

		@Override
		public void run() throws SQLException {
			final MedicationDao medicationDao = (MedicationDao) Content.getInstance().getSyncableDao(Medication.class, true);
			// Stamps the current UTC time, which makes needConfirmMedication return false for this
			// medication from then on.
			medication.setScanApprovedAt(TimeUtils.nowUtcString());
			// Inserts the row if it does not exist yet, otherwise updates it.
			medicationDao.createOrUpdate(medication);
			Analytics.getInstance().trackFeature("Medication scans", "Scan Confirmed");
		}
	}

	public static void tapConfirmMedication(final Medication medication) {
		if (needConfirmMedication(medication)) {
			Content.getInstance().getEdit().perform(MEDICATION_CONFIRM_UPDATE_ID, new ConfirmMedicationRunnable(medication));
		}
	}

	public static boolean needConfirmMedication(final Medication medication) {
		// An empty or null approval time both count as not yet approved; a null medication throws.
		return medication.isMedicationScan() && TextUtils.isEmpty(medication.getScanApprovedAt());
	}
}
