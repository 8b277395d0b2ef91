package com.microblink.secured;

import android.os.Handler;

/**
 * Thread with a {@link Handler} to which tasks can be posted, immediately or delayed.
 */
public interface CameraHandlerThread {

    void post(Runnable task);

    /**
     * Gives access to the Handler that tasks are posted to.
     */
    Handler getHandler();

    /**
     * The task runs no earlier than delayMillis milliseconds after posting.
     */
    void postDelayed(Runnable task, long delayMillis);

}
