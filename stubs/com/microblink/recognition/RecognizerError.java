// Stand-in for the Microblink scanning SDK (not served by any registry): the recognizer failed to start.
package com.microblink.recognition;

public class RecognizerError extends RuntimeException {
    public RecognizerError(String message) {
        super(message);
    }
}
