/*
 * Merges bursts of throttle() calls into a single later run of a Runnable, posted on a given
 * Handler. Each call compares the time since the previous call: within 500 ms the delay doubles up
 * to the maximum, otherwise it resets to the minimum. A timer task is scheduled only when none is
 * pending, so later calls in the burst change only the delay kept for the next schedule. When the
 * task fires it posts to the handler, which clears pendingTask and runs the runnable unless
 * cancelPending marked that task cancelled.
 */
package com.evvinex.caredroid.careapp.utils;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class Throttle {

    private static final String TAG = Throttle.class.getSimpleName();
    private static final int DEFAULT_MIN_DELAY = 150;
    private static final int DEFAULT_MAX_DELAY = 2500;
    private static final long IMMEDIATE = 500;
    /**
     * A single Timer thread is shared by every instance built through the public constructor.
     */
    private static Timer sharedTimer = new Timer();

    private MyTimerTask pendingTask;

    private long lastTriggerTime;
    private int currentDelay;
    private final Handler handler;
    private final Runnable runnable;
    private final int minDelay;
    private final Timer timer;
    private final int maxDelay;

    public Throttle(String tag, Runnable runnable, Handler handler) {
        this(tag, runnable, handler, DEFAULT_MIN_DELAY, DEFAULT_MAX_DELAY);
    }

    private Throttle(String tag, Runnable runnable, Handler handler, int minDelay, int maxDelay) {
        this(tag, runnable, handler, DEFAULT_MIN_DELAY, DEFAULT_MAX_DELAY, sharedTimer);
    }

    private Throttle(String tag, Runnable runnable, Handler handler, int minDelay, int maxDelay, Timer timer) {
        if (maxDelay < minDelay) {
            throw new IllegalArgumentException();
        }
        this.runnable = runnable;
        this.timer = timer;
        this.handler = handler;
        this.minDelay = minDelay;
        this.maxDelay = maxDelay;
        currentDelay = this.minDelay;
    }

    public final void cancelPending() {
        if (pendingTask != null) {
            // Cancel pending task
            pendingTask.cancel();
            pendingTask = null;

        }
    }

    public final void throttle() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastTriggerTime <= IMMEDIATE) {
            // Triggered again quickly, back off by doubling the delay
            currentDelay <<= 1;
            if (currentDelay >= maxDelay) {
                currentDelay = maxDelay;
            }
        } else {
            currentDelay = minDelay;
        }

        lastTriggerTime = currentTime;

        boolean hasPendingTask = pendingTask != null;

        // Only schedule when no task is pending
        if (!hasPendingTask) {
            pendingTask = new MyTimerTask();
            timer.schedule(pendingTask, currentDelay);
        }
    }

    private class MyTimerTask extends TimerTask {

        private boolean cancelled;

        @Override
        public void run() {
            handler.post(new HandlerRunnable());
        }

        private class HandlerRunnable implements Runnable {

            private MyTimerTask task;

            private HandlerRunnable() {
                this.task = MyTimerTask.this;
            }

            @Override
            public void run() {
                // pendingTask is cleared when the posted runnable runs, and only then can the next
                // throttle call schedule a new task.
                pendingTask = null;
                // This flag covers a task that has already posted to the handler, which
                // TimerTask.cancel alone cannot stop.
                if (!task.cancelled) {
                    runnable.run();
                }
            }
        }

        @Override
        public boolean cancel() {
            cancelled = true;
            return super.cancel();
        }
    }

}
