package com.evvinex.caredroid.careapp.events.ui;

import android.content.Intent;

import com.evvinex.caredroid.Authorities;
import com.squareup.otto.Produce;

public class ShareEvent {

    /** Class logging identifier */
    private static final String TAG = ShareEvent.class.getSimpleName();
    /** The result code returning from share intent */
    private final int resultCode;
    /** The request code of current sharing intent */
    private final int requestCode;
    /** The data coming from sharing intent */
    private final Intent data;

    static {
        // Runs once when the class loads, registering the request code under this class's tag.
        Authorities.intentCode(TAG, "requestId");
    }

    /**
     * Argument order is requestCode then resultCode, the reverse of the field order.
     */
    private ShareEvent(int requestCode, int resultCode, Intent sharingIntent) {
        this.resultCode = resultCode;
        this.requestCode = requestCode;
        this.data = sharingIntent;
    }

    /**
     * Wraps an activity result from a share intent so it can be posted on the bus.
     */
    @Produce
    public static ShareEvent share(int requestCode, int resultCode, Intent sharingIntent) {
        return new ShareEvent(requestCode, resultCode, sharingIntent);
    }

    @Override
    public String toString() {
        return "ShareEvent{" + "mData=" + data + ", mResultCode=" + resultCode + ", mRequestCode=" + requestCode
               + '}';
    }

}
