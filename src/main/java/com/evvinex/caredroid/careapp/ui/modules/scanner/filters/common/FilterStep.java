/*
 * Base class for one asynchronous frame analysis. step() runs process() on a new thread, and that
 * thread reports started and finished through a Handler bound to the main Looper. There,
 * handleMessage() calls the Callback and then the subclass hook. cancel() interrupts that thread
 * and waits for it before queuing a cancelled message. The region and preview sizes are copied
 * from the camera host once, in the constructor.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;

import java.lang.ref.WeakReference;

public abstract class FilterStep<RESULT> {

    private FilterStep<RESULT>.ProcessThread mThread;
    private Callback        mCallback = Callback.FALLBACK;
    private CommandHandler  mAnalyzisHandler;
    protected BaseScanCameraHost mCameraHost;

    public int mRoiX;
    public int mRoiY;
    public int mRoiWidth;
    public int mRoiHeight;
    public int mPreviewWidth;
    public int mPreviewHeight;

    /**
     * Defaults to false. FilterPipeline reads it after process() to decide whether to run the next
     * step.
     */
    private boolean mChainNextAnalyzisIfNeeded;
    public boolean isChainNextAnalyzisIfNeeded() {
        return mChainNextAnalyzisIfNeeded;
    }

    public void setChainNextAnalyzisIfNeeded(boolean chainNextAnalyzisIfNeeded) {
        mChainNextAnalyzisIfNeeded = chainNextAnalyzisIfNeeded;
    }


    /**
     * cameraHost must be non-null. Later changes to its preview rectangle or preview size are not
     * seen by this step.
     */
    protected FilterStep(BaseScanCameraHost cameraHost) {
        mCameraHost = cameraHost;

        Rect roiRect = mCameraHost.getPreviewFrameUiRect();
        mRoiX = roiRect.left;
        mRoiY = roiRect.top;
        mRoiWidth = roiRect.width();
        mRoiHeight = roiRect.height();

        mPreviewWidth = mCameraHost.getPreviewSize().width();
        mPreviewHeight = mCameraHost.getPreviewSize().height();

        mAnalyzisHandler = new CommandHandler(this);
    }

    public void setCallback(Callback callback) {
        mCallback = callback==null ? Callback.FALLBACK : callback;
    }

    /**
     * Holds this instance's lock while joining, so a concurrent step() waits until the thread
     * ends. The finished message is queued before the thread ends and the cancelled message after
     * join, so the main thread delivers finished, then cancelled. Before any step() call, mThread
     * is null; the exception is swallowed and nothing is sent.
     */
    public synchronized void cancel()
    {
        // wait that all finished
        try {
            mThread.interrupt();
            mThread.join();
            // notify about canceled
            mAnalyzisHandler.obtainMessage(R.id.analyzis_cancelled).sendToTarget();
        } catch (Exception e)
        {
        }
    }

    /**
     * Each call replaces mThread, so cancel() only reaches the most recent thread.
     */
    public synchronized void step(byte[] frameBytes)
    {
        mThread = new ProcessThread(frameBytes);
        mThread.start();
    }

    public abstract void terminate();
    protected abstract RESULT process(byte[] frameBytes);
    protected abstract void cancelled();
    protected abstract void finished(RESULT result);

    private class ProcessThread extends Thread
    {
        private final byte[] frameBytes;

        private ProcessThread(byte[] frameBytes)
        {
            this.frameBytes = frameBytes;
        }

        @Override
        public void run()
        {
            FilterStep step = FilterStep.this;
            step.mAnalyzisHandler.sendMessage(step.mAnalyzisHandler.obtainMessage(R.id.analyzis_started));
            Object result = step.process(frameBytes);
            step.mAnalyzisHandler.sendMessage(step.mAnalyzisHandler.obtainMessage(R.id.analyzis_finished, result));
        }
    }

    /**
     * Runs on the main thread. The Callback is notified before the subclass hook, and unknown
     * message codes are ignored.
     */
    void handleMessage(final Message message)
    {
        switch (message.what)
        {
            case R.id.analyzis_started:
                mCallback.onStarted();
                break;
            case R.id.analyzis_finished:
                mCallback.onFinished();
                finished((RESULT) message.obj);
                break;
            case R.id.analyzis_cancelled:
                    mCallback.onCancelled();
                cancelled();
                break;
        }
    }

    /* package */ static final class CommandHandler extends Handler
    {
        /**
         * Weak, so queued messages do not keep the step alive. Once the step is collected, its
         * messages are dropped.
         */
        private WeakReference<FilterStep> stepRef;

        /* package */ CommandHandler(FilterStep step)
        {
            super(Looper.getMainLooper());
            stepRef = new WeakReference<FilterStep>(step);
        }

        @Override
        public final void handleMessage(Message message)
        {
            FilterStep activity = stepRef.get();
            if (activity != null)
            {
                activity.handleMessage(message);
            }
        }
    }
    public interface Callback {
        void onStarted();
        void onFinished();
        void onCancelled();
        Callback FALLBACK = new Callback() {
            @Override
            public final void onStarted() {}
            @Override
            public final void onFinished() {}
            @Override
            public final void onCancelled() {}
        };
    }

}
