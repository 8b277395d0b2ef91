/*
 * Scale measurement with minimum 1 and maximum 10, edited in the seek bar fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

public class OneToTenDataType extends ScaleDataType {
    @Override
    public int getMin() {
        return 1;
    }

    @Override
    public int getMax() {
        return 10;
    }
}
