/*
 * Carries the outcome of restoring content for one loader: the loader id, the restored
 * BaseCachedModel on success or a CareDroidException on failure, and an optional Bundle of caller
 * arguments. Instances are made only through the static build and failed factories, which choose
 * the constructor and leave the unused side null; subscribers read the event back through the
 * final getters.
 */
package com.evvinex.caredroid.careapp.events.content;

import android.os.Bundle;

import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.squareup.otto.Produce;

public class RestoreContentEvent {

    //Raw argument for this operation.
    private final long           mLoaderId;
    private final BaseCachedModel mContent;
    private final CareDroidException   mResult;
    private final Bundle         mUserArgs;

    /**
     * Delegates with a null Bundle, so events from build(loaderId, content) and from failed carry
     * no user arguments.
     */
    private RestoreContentEvent(long loaderId, BaseCachedModel content, CareDroidException result) {
        this(loaderId, content, result, null);
    }

    private RestoreContentEvent(long loaderId, BaseCachedModel content, CareDroidException result, Bundle userArgs) {
        this.mLoaderId = loaderId;
        this.mContent = content;
        this.mResult = result;
        this.mUserArgs = userArgs;
    }

    @Produce
    public static RestoreContentEvent build(long loaderId, BaseCachedModel content) {
        // A null result is what makes isSuccess treat this as a success; the content is stored as
        // the caller passed it, so it may itself be null.
        return new RestoreContentEvent(loaderId, content, null);
    }

    @Produce
    public static RestoreContentEvent build(long loaderId, BaseCachedModel content, Bundle userArgs) {
        return new RestoreContentEvent(loaderId, content, null, userArgs);
    }

    @Produce
    public static RestoreContentEvent failed(long loaderId, CareDroidException result) {
        // Content stays null here, so getContent on a failed event returns null.
        return new RestoreContentEvent(loaderId, null, result);
    }

    /** @return loader id associated with this operation. */
    public final long getLoaderId() {
        return mLoaderId;
    }

    /** @return Content concerned by this operation, could be null. */
    public final BaseCachedModel getContent() {
        return mContent;
    }

    /**
     * @return Operation result as an {@link CareDroidException}, could be null.
     */
    public final CareDroidException getResult() {
        return mResult;
    }

    /** @return <b>True</b> if this event correspond to a successful operation. */
    public final boolean isSuccess() {
        // Success is decided by CareDroidException.isNull on the stored result, not by whether
        // content is present.
        return CareDroidException.isNull(mResult);
    }

    @Override
    public String toString() {
        return "RestoreEvent{" +
                "mLoaderId=" + mLoaderId +
                ", mContent=" + mContent +
                ", mResult=" + mResult +
                ", mUserArgs=" + mUserArgs +
                '}';
    }
}
