/*
 * Runs the callback for one index; finally releases a semaphore permit even if processIndex
 * throws.
 */
package com.evvinex.caredroid.careapp.utils;

import java.util.concurrent.Semaphore;

class ListProcessorIndexRunnable implements Runnable {
    private Semaphore semaphore;
    private ListProcessor.ListParallelCallback callback;
    private int index;

    @Override
    public void run() {
        try {
            callback.processIndex(index);
        } finally {
            semaphore.release();
        }
    }
}
