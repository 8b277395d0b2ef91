// Stand-in for the Microblink scanning SDK (not served by any registry): told the results of a scan.
package com.microblink.view.recognition;

import com.microblink.recognizers.RecognitionResults;

public interface ScanResultListener {
    void onScanningDone(RecognitionResults results);
}
