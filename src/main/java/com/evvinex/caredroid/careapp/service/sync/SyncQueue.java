/*
 * Holds pending SyncParameters in FIFO order and merges each new request with queued ones, so that
 * redundant syncs are not stacked. Every public method is synchronized on the instance, so the
 * scan-and-insert in enqueue() cannot interleave with poll() or clear().
 */
package com.evvinex.caredroid.careapp.service.sync;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SyncQueue {
    private static final String TAG = SyncQueue.class.getSimpleName();
    private final ConcurrentLinkedQueue<SyncParameters> queue;

    public SyncQueue() {
        this.queue = new ConcurrentLinkedQueue<SyncParameters>();
    }

    /**
     * A request equal to a queued one is dropped; otherwise the queue is scanned oldest first, and
     * the new request may absorb, replace or be absorbed by queued entries before it is appended.
     */
    public final synchronized void enqueue(SyncParameters parameters) {
        boolean queued = true;
        if (!queue.contains(parameters)) {
            // Inject into queue
            try {
                final Iterator<SyncParameters> iter = queue.iterator();
                while (iter.hasNext()) {
                    SyncParameters syncParameters = iter.next();
                    final boolean samePerson = parameters.getPersonId() == syncParameters.getPersonId();
                    final boolean noArgument = !parameters.hasArguments() && !syncParameters.hasArguments();

                    // Group partial person strategies
                    if (parameters.getStrategy() == SyncParameters.Strategy.PARTIAL_FOR_PERSON &&
                            syncParameters.getStrategy() == SyncParameters.Strategy.PARTIAL_FOR_PERSON &&
                            samePerson && noArgument) {
                        // Example: a queued partial sync of person 5 with [2] and a new one with
                        // [2, 38] leave one entry with [2, 38], and the new request is not added.
                        queued = false;
                        // Merge the current content types with the queue one.
                        for (Integer contentType : parameters.getContentTypes()) {
                            if (!syncParameters.getContentTypes().contains(contentType)) {
                                syncParameters.getContentTypes().add(contentType);
                            }
                        }
                        break;
                    } else if (parameters.getStrategy() == SyncParameters.Strategy.FULL_FOR_PERSON &&
                            syncParameters.getStrategy() == SyncParameters.Strategy.PARTIAL_FOR_PERSON &&
                            samePerson && noArgument) {
                        // A person's full sync drops that person's argument-less partial syncs,
                        // keeps scanning, and is appended afterwards.
                        iter.remove();
                    } else if (parameters.getStrategy() == SyncParameters.Strategy.FULL_BY_USER &&
                            noArgument) {
                        // A new argument-less user full sync removes every queued entry without
                        // arguments, whatever its strategy.
                        iter.remove();
                    } else if (syncParameters.getStrategy() == SyncParameters.Strategy.FULL_BY_USER &&
                            noArgument) {
                        // Stop injecting, since the queue already has a full user sync
                        // covering these parameters.
                        queued = false;
                        break;
                    }
                }
            } catch (Exception e) {
                // A failure while merging is reported, and the request is still appended unless a
                // branch had already cleared queued.
                CareDroidBugReport.reportWithException(TAG, "Failed to consolidate sync queue", e);
            }

            if (queued) {
                queue.add(parameters);
            }
        }
    }

    public final synchronized boolean isEmpty() {
        return queue.isEmpty();
    }

    public final synchronized SyncParameters poll() {
        return queue.poll();
    }

    public final synchronized void clear() {
        queue.clear();
    }
}
