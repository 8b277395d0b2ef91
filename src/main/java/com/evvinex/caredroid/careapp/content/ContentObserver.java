package com.evvinex.caredroid.careapp.content;

/**
 * Listener for single-row changes in stored content.
 */
public interface ContentObserver {

    /**
     * Common callback interface for observers of Contents
     *
     * @param rowId The row id corresponding to the changed item
     */
    void onContentChanged(long rowId);
}
