/*
 * Exercises the task wrapper's life cycle with a test task that blocks on a latch in the
 * background and records its callbacks in a shared list. A result should reach onSuccess, and the
 * task should then leave its tracker. Cancelling through the tracker, or through a newer task of
 * the same class, should give only onCancelled. A second execute should throw. Each test sets the
 * latch closed (count 1) to hold the task running while it cancels, or open (count 0) to let it
 * finish at once. It then calls finish so the callbacks run before the asserts.
 */
package com.evvinex.caredroid.careapp.utils.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evvinex.caredroid.careapp.AppTestRunner;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class EnhancedAsyncTaskTest {

    /** Waits on the latch in the background, then gives its name. */
    private static class Task extends EnhancedAsyncTask<Void, Void, String> {
        final List<String> events;
        final CountDownLatch latch;
        final String name;

        Task(EnhancedAsyncTask.Tracker tracker, List<String> events, CountDownLatch latch, String name) {
            super(tracker);
            this.events = events;
            this.latch = latch;
            this.name = name;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The wait is bounded to five seconds, so a latch left closed cannot hang the
                // test. The return value of await is ignored, so a timeout still yields the name.
                latch.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return null;
            }
            return name;
        }

        @Override
        protected void onSuccess(String result) {
            events.add("success " + result);
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            events.add("cancelled " + name);
        }
    }

    /**
     * Waits up to five seconds on each task's get, treating cancellation as an end like a result.
     * It then sleeps briefly and idles the Robolectric main looper, so the callbacks posted to the
     * main thread have run when the asserts read the event list.
     */
    private static void finish(AsyncTaskCompat<?, ?, ?>... tasks) throws Exception {
        for (AsyncTaskCompat<?, ?, ?> task : tasks) {
            try {
                task.get(5, TimeUnit.SECONDS);
            } catch (java.util.concurrent.CancellationException ignored) {
            }
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resultReachesOnSuccessOnTheMainThreadAndLeavesTheTracker() throws Exception {
        List<String> events = new ArrayList<>();
        EnhancedAsyncTask.Tracker tracker = new EnhancedAsyncTask.Tracker();
        CountDownLatch latch = new CountDownLatch(0);
        Task task = new Task(tracker, events, latch, "a");
        task.executeParallel();
        assertTrue(tracker.isRunning(task));
        finish(task);
        assertEquals(1, events.size());
        assertEquals("success a", events.get(0));
        assertFalse(tracker.isRunning(task));
        assertEquals(AsyncTaskCompat.Status.FINISHED, task.getStatus());
    }

    @Test
    public void trackerCancelsItsTasksAndNoResultIsDelivered() throws Exception {
        List<String> events = new ArrayList<>();
        EnhancedAsyncTask.Tracker tracker = new EnhancedAsyncTask.Tracker();
        CountDownLatch latch = new CountDownLatch(1);
        Task task = new Task(tracker, events, latch, "a");
        task.executeParallel();
        // The cancel comes while the task is still blocked on the closed latch. Only afterwards is
        // the latch opened, so doInBackground returns a name that must not reach onSuccess.
        tracker.cancelAll();
        latch.countDown();
        finish(task);
        assertTrue(task.isCancelled());
        assertEquals(1, events.size());
        assertEquals("cancelled a", events.get(0));
    }

    @Test
    public void cancelPreviousKeepsOnlyTheNewestTaskOfItsClass() throws Exception {
        List<String> events = new ArrayList<>();
        EnhancedAsyncTask.Tracker tracker = new EnhancedAsyncTask.Tracker();
        CountDownLatch latch = new CountDownLatch(1);
        Task first = new Task(tracker, events, latch, "first");
        Task second = new Task(tracker, events, latch, "second");
        first.executeParallel();
        // The first task is still blocked when the second is started this way. Both share one
        // latch, so the single countDown that follows releases them together.
        second.cancelPreviousAndExecuteParallel();
        latch.countDown();
        finish(first, second);
        assertTrue(first.isCancelled());
        assertTrue(events.contains("cancelled first"));
        assertTrue(events.contains("success second"));
        // Exactly two events, so neither task received both a success and a cancellation.
        assertEquals(2, events.size());
    }

    @Test(expected = IllegalStateException.class)
    public void aTaskRunsOnlyOnce() {
        // A null tracker is accepted here. The second executeSerial must throw
        // IllegalStateException, whatever the first run is doing.
        Task task = new Task(null, new ArrayList<String>(), new CountDownLatch(0), "a");
        task.executeSerial();
        task.executeSerial();
    }
}
