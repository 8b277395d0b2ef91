package com.evvinex.caredroid.careapp.ui.common.adapter.base;

import com.evvinex.caredroid.careapp.content.loader.LoaderResult;

/**
 * {@link AdapterExt} implementation allows an {@link android.widget.Adapter} to swap the current {@link LoaderResult} at any time during its life.
 * 
 */
public interface AdapterExt<RESULT_TYPE> {

    /**
     * Swap the given result for the new one.
     * 
     * @param result The result used to update this adapter.
     */
    public void swapResult(LoaderResult<RESULT_TYPE> result);

    /**
     * Retrieve the given adapter current value.
     * 
     * @return The currently used value as a {@link android.support.v4.content.Loader} result for easy swap.
     */
    public LoaderResult<RESULT_TYPE> getResult();
}
