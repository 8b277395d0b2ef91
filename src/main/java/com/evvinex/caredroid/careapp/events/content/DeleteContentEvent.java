package com.evvinex.caredroid.careapp.events.content;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

/**
 * Content deletion event. Could be triggered by anyone to notify other part of the application that a content has been deleted and potentially update their own UI accordingly.
 */
public class DeleteContentEvent {

    //Raw argument for this operation.
    private final long         mLoaderId;
    /**
     * Null when built through build, set only when built through failed.
     */
    private final CareDroidException mResult;

    private DeleteContentEvent(long loaderId, CareDroidException result) {
        this.mLoaderId = loaderId;
        this.mResult = result;
    }

    /**
     * Success case: the result is always null.
     */
    @Produce
    public static DeleteContentEvent build(long loaderId) {
        return new DeleteContentEvent(loaderId, null);
    }

    /**
     * Failure case: the result is kept for toString only, since this class has no accessor for it.
     */
    @Produce
    public static DeleteContentEvent failed(long loaderId, CareDroidException result) {
        return new DeleteContentEvent(loaderId, result);
    }

    /** @return loader id associated with this deletion. */
    public final long getLoaderId() {
        return mLoaderId;
    }

    @Override
    public String toString() {
        return "DeleteEvent{" +
                "mLoaderId=" + mLoaderId +
                ", mResult=" + mResult +
                '}';
    }
}
