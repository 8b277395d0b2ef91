package com.evvinex.caredroid.careapp.events.content;

import android.os.Bundle;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

/**
 * Generic outcome of a content operation, matched to its request by loader id. A null result means
 * success.
 */
public class ContentOperationEvent {

    //Raw argument for this operation.
    private final long         mLoaderId;
    /**
     * Null on success. isSuccess tests this field through CareDroidException.isNull.
     */
    private final CareDroidException mResult;
    /**
     * Optional, may be null. It is handed back unchanged so the caller can recover its own
     * context.
     */
    private final Bundle       mUserArgs;

    private ContentOperationEvent(long loaderId, CareDroidException result, Bundle userArgs) {
        this.mLoaderId = loaderId;
        this.mResult = result;
        this.mUserArgs = userArgs;
    }

    /**
     * The annotation sits on a static factory that takes parameters. Every factory in these event
     * classes follows this pattern.
     */
    @Produce
    public static ContentOperationEvent build(long loaderId, CareDroidException result, Bundle userArgs) {
        return new ContentOperationEvent(loaderId, result, userArgs);
    }

    /** @return loader id associated with this operation. */
    public final long getLoaderId() {
        return mLoaderId;
    }

    /**
     * @return Operation result as an {@link CareDroidException}, could be null.
     */
    public final CareDroidException getResult() {
        return mResult;
    }

    /**
     * @return Optional argument specified on operation trigger.
     */
    public final Bundle getUserArgs() {
        return mUserArgs;
    }

    /** @return <b>True</b> if this event correspond to a successful operation. */
    public final boolean isSuccess() {
        return CareDroidException.isNull(mResult);
    }

    @Override
    public String toString() {
        return "ContentOperationEvent{" +
                "mLoaderId=" + mLoaderId +
                ", mResult=" + mResult +
                ", mUserArgs=" + mUserArgs +
                '}';
    }
}
