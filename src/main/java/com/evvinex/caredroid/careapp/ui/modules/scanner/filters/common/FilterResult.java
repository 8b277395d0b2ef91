/*
 * Holds one frame byte array by reference; it is null until a constructor or setFrame() supplies
 * one.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common;

public class FilterResult {

    public byte[]    mFrame = null;

    public FilterResult(){
        this(null);
    }
    public FilterResult(byte[] frame){
        super();
        mFrame = frame;
    }

    public void setFrame(byte[] frame) {
        mFrame = frame;
    }

}
