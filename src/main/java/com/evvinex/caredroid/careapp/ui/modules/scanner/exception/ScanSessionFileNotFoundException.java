/*
 * Checked file-not-found error that also carries the id of the scan session whose file was
 * missing, so handlers can tell which session failed.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.exception;

import java.io.FileNotFoundException;

public class ScanSessionFileNotFoundException extends FileNotFoundException {

	private static final long serialVersionUID = 1278544025963714513L;
	
	private final String mScanSessionId;

	public ScanSessionFileNotFoundException(String detailMessage,
			String scanSessionId) {
		super(detailMessage);
		mScanSessionId = scanSessionId;
	}

	public String getScanSessionId() {
		return mScanSessionId;
	}

}
