package com.evvinex.caredroid.careapp.events;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.InheritingBus;

/**
 * Provides the application event bus. The bus adds a check against the main thread: when called
 * from another thread, the call is posted to the UI thread instead.
 */
public final class EventProvider {

    /** No-args constructor to prevent default ones. */
    private EventProvider() {
    }

    /**
     * A single shared instance, so every poster and subscriber goes through the same bus.
     */
    private static final AndroidBus bus = new AndroidBus();

    public static Bus getBus() {
        return bus;
    }

    static class AndroidBus extends InheritingBus {

        /**
         * Bound to the main looper, so anything posted through it runs on the UI thread whatever
         * thread created the bus.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        private AndroidBus() {
        }

        /**
         * Runs the bus call directly when on the main thread, otherwise re-posts it on the main thread.
         * @param event the event handed to the bus
         */
        @Override
        public final void post(final Object event) {
            // Compares loopers rather than thread ids. A background thread with no looper gets
            // null here, so it takes the re-post branch.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                // Posting is asynchronous, so an event sent from a background thread reaches the
                // bus after this call returns, in handler order.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Calls the override again, which now runs on the main looper and goes
                        // straight to the super call. It cannot loop.
                        post(event);
                    }
                });
            }
        }

    }

}
