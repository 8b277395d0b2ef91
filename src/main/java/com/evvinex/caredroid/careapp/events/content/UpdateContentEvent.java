package com.evvinex.caredroid.careapp.events.content;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

/**
 * Outcome of updating content. The content id is meaningful only on success.
 */
public class UpdateContentEvent {

    //Raw argument for this operation.
    private final long       mLoaderId;
    private final long       mContentId;
    private final CareDroidException mResult;

    private UpdateContentEvent(long loaderId, long contentId, CareDroidException result) {
        this.mLoaderId = loaderId;
        this.mContentId = contentId;
        this.mResult = result;
    }

    @Produce
    public static UpdateContentEvent build(long loaderId, long contentId) {
        // Success: the result is null, so isSuccess is true.
        return new UpdateContentEvent(loaderId, contentId, null);
    }

    @Produce
    public static UpdateContentEvent failed(long loaderId, CareDroidException result) {
        // The content id is forced to 0, so a failure cannot be told apart from a real id of 0 by
        // the id alone.
        return new UpdateContentEvent(loaderId, 0, result);
    }

    /** @return loader id associated with this operation. */
    public final long getLoaderId() {
        return mLoaderId;
    }

    /** @return Content Id concerned by this operation, 0 on failure. */
    public final long getContentId() {
        return mContentId;
    }

    /**
     * @return Operation result as an {@link CareDroidException}, could be null.
     */
    public final CareDroidException getResult() {
        return mResult;
    }

    /** @return <b>True</b> if this event correspond to a successful operation. */
    public final boolean isSuccess() {
        return CareDroidException.isNull(mResult);
    }

    @Override
    public String toString() {
        return "UpdateEvent{" +
                "mLoaderId=" + mLoaderId +
                ", mContentId=" + mContentId +
                ", mResult=" + mResult +
                '}';
    }
}
