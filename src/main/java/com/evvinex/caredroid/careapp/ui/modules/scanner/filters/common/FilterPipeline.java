/*
 * Runs chained FilterStep objects in insertion order on a fresh background thread per frame. Each
 * step's process() result is posted to its finished() through a Handler. The loop stops after a
 * step whose chain flag is false, and onChainAnalysisDone() is posted last, after every finished()
 * already queued.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common;

import android.os.Handler;
import android.util.Log;

import java.util.LinkedList;

public class FilterPipeline {
    /**
     * Static, so one lock is shared by every pipeline instance.
     */
    private static final Object             sLock = new Object();
         Callback                           mCallback = Callback.FALLBACK;
         /**
          * A Handler made with no arguments binds to the Looper of the thread that constructs it,
          * so builder() must run on a thread that has a Looper. Every posted callback runs on that
          * thread.
          */
         Handler                            mProcessHandler = new Handler();
    public LinkedList<FilterStep>           mFilterSteps = new  LinkedList<FilterStep>();

    private FilterPipeline(Callback callback){
        super();
        mCallback = callback==null ? Callback.FALLBACK : callback;
    }

    public static FilterPipeline builder(){
        return builder(null);
    }

    public static FilterPipeline builder(Callback callback){
        return new FilterPipeline(callback);
    }

    public FilterPipeline chain(FilterStep filterStep){
        synchronized (sLock) {
            if ( filterStep != null ){
                mFilterSteps.add(filterStep);
            }
        }
        return this;
    }

    /**
     * For an empty step list, only onChainAnalysisDone() is posted.
     */
    public void processPipeline(final byte[] frameBytes) {
        synchronized (sLock) {
            Thread t = new Thread() {
                @Override
                public void run() {
                    for (final FilterStep step : mFilterSteps) {
                        final Object result = step.process(frameBytes);
                        mProcessHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                step.finished(result);
                            }
                        });
                        // The flag is read after process() returns, so a step can set it inside
                        // process(). Its default of false stops the chain after the first step.
                        if (!step.isChainNextAnalyzisIfNeeded()) {
                            Log.d("!!!!!", "Rejected by "+step.getClass().getSimpleName());
                            break;
                        }
                        Log.d("!!!!!", "Continue from "+step.getClass().getSimpleName());
                    }
                    mProcessHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onChainAnalysisDone();
                        }
                    });
                }
            };
            t.start();
        }
    }

    public interface Callback {
        void onChainAnalysisDone();
        Callback FALLBACK = new Callback() {
            @Override
            public final void onChainAnalysisDone() {}
        };
    }
}
