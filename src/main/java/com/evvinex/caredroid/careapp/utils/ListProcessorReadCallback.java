/*
 * Reads the source item at one index and discards the value.
 */
package com.evvinex.caredroid.careapp.utils;

class ListProcessorReadCallback implements ListProcessor.ListParallelCallback {
    private ListProcessor source;

    @Override
    public final void processIndex(int index) {
        source.items.get(index);
    }
}
