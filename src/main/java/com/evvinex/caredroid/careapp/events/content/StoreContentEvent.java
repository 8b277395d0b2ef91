package com.evvinex.caredroid.careapp.events.content;

import android.os.Bundle;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

/**
 * Outcome of storing content. The caller supplies the result, so either outcome can come from the
 * same factory.
 */
public class StoreContentEvent {

    //Raw argument for this operation.
    private final long       mLoaderId;
    private final long       mContentId;
    /**
     * Null means success, and this is decided by the caller of build.
     */
    private final CareDroidException mResult;
    private final Bundle     mUserArgs;

    /**
     * Leaves the user args null.
     */
    private StoreContentEvent(long loaderId, long contentId, CareDroidException result) {
        this(loaderId, contentId, result, null);
    }

    private StoreContentEvent(long loaderId, long contentId, CareDroidException result, Bundle userArgs) {
        this.mLoaderId = loaderId;
        this.mContentId = contentId;
        this.mResult = result;
        this.mUserArgs = userArgs;
    }

    /**
     * Unlike the other content events, the result is supplied by the caller here, so one factory
     * covers both success and failure.
     */
    @Produce
    public static StoreContentEvent build(long loaderId, long contentId, CareDroidException result) {
        return new StoreContentEvent(loaderId, contentId, result);
    }

    @Produce
    public static StoreContentEvent build(long loaderId, long contentId, CareDroidException result, Bundle userArgs) {
        return new StoreContentEvent(loaderId, contentId, result, userArgs);
    }

    /** @return loader id associated with this operation. */
    public final long getLoaderId() {
        return mLoaderId;
    }

    /** @return Content Id concerned by this operation. */
    public final long getContentId() {
        return mContentId;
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
        // mUserArgs is not printed, even though a getter exposes it.
        return "StoreEvent{" +
                "mLoaderId=" + mLoaderId +
                ", mContentId=" + mContentId +
                ", mResult=" + mResult +
                '}';
    }
}
