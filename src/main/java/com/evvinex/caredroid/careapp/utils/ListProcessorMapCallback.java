/*
 * Maps the source item at one index into the same slot of results, keeping output in input order.
 */
package com.evvinex.caredroid.careapp.utils;

class ListProcessorMapCallback implements ListProcessor.ListParallelCallback {
    private Object[] results;
    private ListProcessor.ListMapper mapper;
    private ListProcessor source;

    @Override
    public final void processIndex(int index) {
        results[index] = mapper.map(source.items.get(index));
    }
}
