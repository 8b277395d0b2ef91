// Stand-in for the Microblink scanning SDK (not served by any registry): recognizes images handed to it directly. The SDK's licence check stays in force: this
// stand-in refuses every licence key, so the recognizer never becomes READY and recognizes nothing.
package com.microblink.directApi;

import android.content.Context;

import com.microblink.image.Image;
import com.microblink.metadata.MetadataListener;
import com.microblink.metadata.MetadataSettings;
import com.microblink.recognition.InvalidLicenceKeyException;
import com.microblink.recognizers.settings.RecognitionSettings;
import com.microblink.view.recognition.ScanResultListener;

public final class Recognizer {
    public enum State {
        OFFLINE, UNINITIALIZED, READY, WORKING
    }

    private static Recognizer sInstance;

    private State mState = State.OFFLINE;

    private Recognizer() {
    }

    public static synchronized Recognizer getSingletonInstance() {
        if (sInstance == null) {
            sInstance = new Recognizer();
        }
        return sInstance;
    }

    /** Refuses the key: no licence is valid here. */
    public void setLicenseKey(Context context, String licenseKey) throws InvalidLicenceKeyException {
        throw new InvalidLicenceKeyException("Licence key refused");
    }

    /**
     * Ignored: no metadata is ever delivered.
     */
    public void setMetadataListener(MetadataListener listener, MetadataSettings settings) {
    }

    /** Without a valid licence the recognizer cannot start; the error listener is told. */
    public void initialize(Context context, RecognitionSettings settings, DirectApiErrorListener errorListener) {
        mState = State.UNINITIALIZED;
        if (errorListener != null) {
            errorListener.onRecognizerError(new InvalidLicenceKeyException("No valid licence key"));
        }
    }

    public State getCurrentState() {
        return mState;
    }

    public void recognizeImage(Image image, ScanResultListener listener) {
        if (mState != State.READY) {
            throw new IllegalStateException("Recognizer is not ready: " + mState);
        }
    }

    public void terminate() {
        mState = State.OFFLINE;
    }
}
