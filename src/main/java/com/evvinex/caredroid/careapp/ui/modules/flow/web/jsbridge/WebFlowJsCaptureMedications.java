/*
 * Turns a scanner event into a single status string for the web page, reusing the driver license
 * barcode statuses.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

import com.evvinex.caredroid.careapp.events.ui.ScannerEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerResult;
import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;

/**
 * Informs the web flow of the medications capture status
 */
public class WebFlowJsCaptureMedications extends AndroidJavaScriptBridge.Return {

    private WebFlowJsCaptureMedications(String status) {
        // mStatus is not declared in this class; it is inherited from the bridge return
        // superclass.
        mStatus = status;
    }

    public static WebFlowJsCaptureMedications create(ScannerEvent event) {
        String status;
        // Only the first result counts. A null or empty result list gives null, which falls into
        // the canceled branch.
        ScannerResult results =
                event.results == null || event.results.size() <= 0 ? null : event.results.get(0);
        if (results == null || results.missing) {
            status = WebFlowJsCaptureDriverLicense.BarcodeStatus.CANCELED;
        } else if (results.complete) {
            status = WebFlowJsCaptureDriverLicense.BarcodeStatus.SUCCEEDED;
        } else {
            // An incomplete scan still succeeds if it found any tags. For example, complete false
            // with two tags gives succeeded, while zero tags or a null tag list gives canceled.
            if (results.tags == null || results.tags.size() <= 0) {
                status = WebFlowJsCaptureDriverLicense.BarcodeStatus.CANCELED;
            } else {
                status = WebFlowJsCaptureDriverLicense.BarcodeStatus.SUCCEEDED;
            }
        }
        return new WebFlowJsCaptureMedications(status);
    }
}
