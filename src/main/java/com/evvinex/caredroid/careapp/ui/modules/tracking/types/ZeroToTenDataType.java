/*
 * Scale measurement ranging from 0 to 10, edited in the seek bar fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

public class ZeroToTenDataType extends ScaleDataType {
    @Override
    public int getMin() {
        return 0;
    }

    @Override
    public int getMax() {
        return 10;
    }
}
