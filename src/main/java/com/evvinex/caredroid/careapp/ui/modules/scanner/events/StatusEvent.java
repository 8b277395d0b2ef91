/*
 * Event that reports a camera host's lifecycle state, ready for preview or shut down, together
 * with the host itself. The two factories each set exactly one of the flags, while the public
 * constructor accepts any combination.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.events;

import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.squareup.otto.Produce;

public class StatusEvent {

	public boolean mReadyToPreview;
	public boolean mShutdown;
	public BaseScanCameraHost mCameraHost;
	
	public StatusEvent(BaseScanCameraHost cameraHost, boolean readyToPreview, boolean shutdown) {
		mCameraHost = cameraHost;
		mReadyToPreview = readyToPreview;
		mShutdown = shutdown;
	}
	
	@Produce
	public static StatusEvent ready(BaseScanCameraHost cameraHost) {
		return new StatusEvent(cameraHost, true, false);
	}
	
	@Produce
	public static StatusEvent shutdown(BaseScanCameraHost cameraHost) {
		return new StatusEvent(cameraHost, false, true);
	}

	/**
	 * Only the ready flag is printed; the shutdown flag and the host are left out of the text.
	 */
	@Override
	public String toString() {
		return "" + "StatusEvent" + "{" +
				"mReadyToPreview=" + mReadyToPreview +
				'}';
	}
}
