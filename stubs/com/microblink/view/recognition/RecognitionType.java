// Stand-in for the Microblink scanning SDK (not served by any registry): how complete a recognition was.
package com.microblink.view.recognition;

public enum RecognitionType {
    SUCCESSFUL, PARTIAL, UNSUCCESSFUL
}
