// Stand-in for the Microblink scanning SDK (not served by any registry): told when the recognizer fails.
package com.microblink.directApi;

public interface DirectApiErrorListener {
    void onRecognizerError(Throwable t);
}
